package com.milerel.kclientlibv40;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The expression evaluator of a page (CMyFormDlg.helper; the controls make their own on their
 * page). An expression names values by reference: VAR(n) a global variable, LVAR(n) a variable
 * of the page, TVAR(n) a task variable of the action's context, CTRL(n) the value of control n,
 * TBL(name) a table. A reference becomes its value as CMyFormDlg.getVariableValue and
 * PageControlsLoader.getControlText give it: text values in single quotes, numbers bare.
 *
 * Without a FROM holder the expression is evaluated: kind 1 gives text (operands joined by "+",
 * e.g. 'Order ' + VAR(2) gives "Order 15"; numbers only are added), kind 2 a number ("+ - * /"
 * and parentheses, e.g. VAR(1) * 2 gives "30"). With a FROM holder (SQL clauses) the references
 * are put into the clause as SQL literals, and each table named by TBL(...) that the FROM text
 * does not hold yet is added to it.
 */
class SqlExpressionBuilder
	{
	static final Pattern REFERENCE = Pattern.compile("(?i)\\b(TVAR|LVAR|VAR|CTRL|TBL)\\(([^()]*)\\)");

	final CMyFormDlg dialog;

	SqlExpressionBuilder(CMyFormDlg dialog)
		{ this.dialog = dialog; }

	/**
	 * Evaluates expression, or writes it as an SQL clause when from is given. mode is the number
	 * of substitution passes (1: a value that holds a reference itself stays as it is); names and
	 * values are extra words replaced by the given values (nameCount and valueCount of them).
	 */
	String build(String expression, DataRecord data, int mode, int kind, StringHolder from,
			boolean quoteNames, boolean noLock, String schemaPrefix,
			String[] names, int nameCount, String[] values, int valueCount)
		{
		if (expression == null)
			return "";
		boolean sql = from != null;
		String text = expression;
		for (int pass = 0; pass < mode; pass++)
			{
			String next = substitute(text, data, sql, from, quoteNames, noLock, schemaPrefix);
			next = replaceNames(next, names, nameCount, values, valueCount);
			if (next.equals(text))
				break;
			text = next;
			}
		if (sql)
			return text;
		if (kind == 2)
			return formatNumber(new Arithmetic(text).parse());
		return evaluateText(text);
		}

	/** Evaluates expression to text (kind 1) or a number (kind 2), as build does without SQL. */
	String build(String expression, DataRecord data, int mode, int kind,
			String[] names, int nameCount, String[] values, int valueCount)
		{
		return build(expression, data, mode, kind, null, true, false, "", names, nameCount, values, valueCount);
		}

	/**
	 * Writes a clause of the 2.4 format: the clause is SQL already and only its references are
	 * replaced (as SQL literals); tables named by TBL(...) are added to from when it is given.
	 */
	String build(String clause, StringHolder from, boolean quoteNames, boolean noLock, String schemaPrefix,
			DataRecord data)
		{
		if (clause == null)
			return "";
		return substitute(clause, data, true, from, quoteNames, noLock, schemaPrefix);
		}

	//------------------------------------------------------------------------
	String substitute(String text, DataRecord data, boolean sql, StringHolder from,
			boolean quoteNames, boolean noLock, String schemaPrefix)
		{
		Matcher m = REFERENCE.matcher(text);
		StringBuilder out = new StringBuilder();
		int last = 0;
		while (m.find())
			{
			int start = m.start();
			if (insideQuotes(text, start))
				continue;
			String kind = m.group(1).toUpperCase();
			String arg = m.group(2).trim();
			String value;
			if (kind.equals("TBL"))
				{
				value = tableName(arg, quoteNames, noLock, schemaPrefix);
				if (from != null && !holdsTable(from.value, value))
					from.value = from.value + ", " + value;
				}
			else
				{
				if (kind.equals("CTRL"))
					value = dialog.controlList == null ? "" : dialog.controlList.getControlText(arg);
				else
					value = dialog.getVariableValue(arg, kind.equals("LVAR"), kind.equals("TVAR"), data);
				if (value == null)
					value = "";
				// A control's text comes as a literal with its quotes doubled already; a variable's
				// quoted text gets them doubled here, so a quote inside it ends no operand.
				if (!kind.equals("CTRL"))
					value = sqlLiteral(value);
				}
			out.append(text, last, start).append(value);
			last = m.end();
			}
		out.append(text.substring(last));
		return out.toString();
		}

	String replaceNames(String text, String[] names, int nameCount, String[] values, int valueCount)
		{
		if (names == null || values == null)
			return text;
		int n = Math.min(Math.min(nameCount, valueCount), Math.min(names.length, values.length));
		for (int i = 0; i < n; i++)
			if (names[i] != null && !names[i].equals(""))
				text = text.replace(names[i], values[i] == null ? "" : values[i]);
		return text;
		}

	/** True when fromText holds table as a whole name, not as a part of a longer one. */
	private static boolean holdsTable(String fromText, String table)
		{
		for (int i = fromText.indexOf(table); i >= 0; i = fromText.indexOf(table, i + 1))
			{
			int end = i + table.length();
			boolean before = i == 0 || !(Character.isLetterOrDigit(fromText.charAt(i - 1)) || fromText.charAt(i - 1) == '_');
			boolean after = end >= fromText.length() || !(Character.isLetterOrDigit(fromText.charAt(end)) || fromText.charAt(end) == '_');
			if (before && after)
				return true;
			}
		return false;
		}

	static String tableName(String name, boolean quoteNames, boolean noLock, String schemaPrefix)
		{
		String s = (schemaPrefix == null ? "" : schemaPrefix) + (quoteNames ? "\"" + name + "\"" : name);
		return noLock ? s + " (nolock)" : s;
		}

	/** A quoted value gets its inner quotes doubled; a bare value (a number) stays bare. */
	static String sqlLiteral(String value)
		{
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
			return "'" + value.substring(1, value.length() - 1).replace("'", "''") + "'";
		return value.equals("") ? "''" : value;
		}

	static boolean insideQuotes(String text, int end)
		{
		boolean inside = false;
		for (int i = 0; i < end; i++)
			if (text.charAt(i) == '\'')
				inside = !inside;
		return inside;
		}

	//------------------------------------------------------------------------
	/** Text result: the operands between top-level "+" are joined; bare numbers only are added. */
	static String evaluateText(String text)
		{
		java.util.List<String> parts = splitTopLevel(text, '+');
		if (parts.size() == 1)
			return operandText(parts.get(0));
		boolean numeric = true;
		for (String p : parts)
			if (p.trim().startsWith("'") || parseNumber(p.trim()) == null)
				numeric = false;
		if (numeric)
			return formatNumber(new Arithmetic(text).parse());
		StringBuilder sb = new StringBuilder();
		for (String p : parts)
			sb.append(operandText(p));
		return sb.toString();
		}

	static String operandText(String operand)
		{
		String s = operand.trim();
		// One quoted text: no lone quote between the first and the last ('3' * '4' is two).
		if (s.length() >= 2 && s.startsWith("'") && s.endsWith("'")
				&& s.substring(1, s.length() - 1).replace("''", "").indexOf('\'') < 0)
			return s.substring(1, s.length() - 1).replace("''", "'");
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
			return s.substring(1, s.length() - 1);
		if (s.startsWith("(") && s.endsWith(")"))
			return evaluateText(s.substring(1, s.length() - 1));
		if (s.indexOf('*') >= 0 || s.indexOf('/') >= 0 || s.indexOf('-') > 0)
			{
			Arithmetic a = new Arithmetic(s);
			Double d = a.parseIfComplete();
			if (d != null)
				return formatNumber(d);
			}
		return s;
		}

	static java.util.List<String> splitTopLevel(String text, char op)
		{
		java.util.List<String> parts = new java.util.ArrayList<String>();
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++)
			{
			char c = text.charAt(i);
			if (c == '\'')
				quoted = !quoted;
			else if (!quoted && c == '(')
				depth++;
			else if (!quoted && c == ')')
				depth--;
			else if (!quoted && depth == 0 && c == op)
				{
				parts.add(text.substring(start, i));
				start = i + 1;
				}
			}
		parts.add(text.substring(start));
		return parts;
		}

	static Double parseNumber(String s)
		{
		String t = s;
		if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'"))
			t = t.substring(1, t.length() - 1);
		t = t.trim();
		if (t.equals(""))
			return null;
		try
			{ return Double.valueOf(t.replace(',', '.')); }
		catch (NumberFormatException e)
			{ return null; }
		}

	static String formatNumber(double d)
		{
		if (Double.isNaN(d) || Double.isInfinite(d))
			return "0";
		return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
		}

	/** "+ - * /", unary minus and parentheses over numbers; an operand that is no number counts 0. */
	static final class Arithmetic
		{
		final String s;
		int pos;
		/** Set when an operand is no number (it counts 0). */
		boolean invalid;

		Arithmetic(String s)
			{ this.s = s; this.pos = 0; }

		double parse()
				{ return sum(); }

		/** The value when all of the text is arithmetic over numbers, otherwise null. */
		Double parseIfComplete()
			{
			double v = sum();
			skip();
			return pos >= s.length() && !invalid ? Double.valueOf(v) : null;
			}

		void skip()
			{
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
			}

		double sum()
			{
			double v = product();
			for (;;)
				{
				skip();
				if (pos < s.length() && s.charAt(pos) == '+')
					{ pos++; v += product(); }
				else if (pos < s.length() && s.charAt(pos) == '-')
					{ pos++; v -= product(); }
				else
					return v;
				}
			}

		double product()
			{
			double v = unary();
			for (;;)
				{
				skip();
				if (pos < s.length() && s.charAt(pos) == '*')
					{ pos++; v *= unary(); }
				else if (pos < s.length() && s.charAt(pos) == '/')
					{
					pos++;
					double d = unary();
					v = d == 0 ? 0 : v / d;
					}
				else
					return v;
				}
			}

		double unary()
			{
			skip();
			if (pos < s.length() && s.charAt(pos) == '-')
				{ pos++; return -unary(); }
			if (pos < s.length() && s.charAt(pos) == '+')
				{ pos++; return unary(); }
			return primary();
			}

		double primary()
			{
			skip();
			if (pos >= s.length())
				return 0;
			char c = s.charAt(pos);
			if (c == '(')
				{
				pos++;
				double v = sum();
				skip();
				if (pos < s.length() && s.charAt(pos) == ')')
					pos++;
				return v;
				}
			int start = pos;
			if (c == '\'')
				{
				pos++;
				while (pos < s.length() && s.charAt(pos) != '\'')
					pos++;
				if (pos < s.length())
					pos++;
				}
			else
				{
				while (pos < s.length() && "+-*/()".indexOf(s.charAt(pos)) < 0)
					pos++;
				}
			Double d = parseNumber(s.substring(start, pos));
			if (d == null)
				invalid = true;
			return d == null ? 0 : d.doubleValue();
			}
		}
	}
