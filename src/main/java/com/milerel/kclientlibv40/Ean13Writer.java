/*
 * Draws an EAN-13 barcode onto the inherited canvas, one module per pattern character, each module
 * unit pixels wide. encodeBarcode walks the first 12 digits. The first digit is only printed, and
 * through getParityPattern it chooses table A or B for digits 2 to 6. Digits 7 to 11 and a
 * computed check digit use the right table. leftMargin serves as the drawing cursor and every
 * setCode call advances it, so where the text lands depends on the order of the calls.
 */
package com.milerel.kclientlibv40;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

//----------    Ean13Writer   ----------
public class Ean13Writer extends BarcodeDrawer
{
int extraHeight;
public Ean13Writer() 
  {
  type = 5;
  }


/**
 * Call this before render; extraHeight is the guard bars' added length in pixels, which configure
 * does not take.
 */
void init(String codeArg,double hMultArg,double vMultArg,int extraHeightArg,ControlView cfgArg,BarPaint ptArg,int leftMarginArg,int topMarginArg,int typeArg,int unitArg,int fontSizeArg,int hsepArg,double ypixPerUnitArg)
  {
  extraHeight = extraHeightArg;
  super.configure(codeArg,hMultArg,vMultArg,cfgArg,ptArg,leftMarginArg,topMarginArg,typeArg,unitArg,fontSizeArg,hsepArg,ypixPerUnitArg);
  }

int computeCheckDigit()
  {
  int check = 0; 
  // Only the first 12 characters count, scanned right to left: 1-based odd positions weigh 1 and
  // even positions weigh 3.
  int len = Math.min(code.length(), 12); 
  while (len >= 1) 
    {  
    int je1 = len%2;
    if (je1 != 0) check += 1*(code.charAt(len-1) - '0');
    else check += 3*(code.charAt(len-1) - '0');
    len --;
    }
  // Example: "000000000001" sums to 3, because the 1 at position 12 weighs 3, so the check digit
  // is 10 - 3 = 7. A sum ending in 0 gives 10, which the next line turns into 0.
  check = 10 - (check % 10);
  check = check % 10; 
  return(check);
  }

/**
 * Each digit table gives 7 module characters; a value outside 0 to 9 gets the empty pattern, which
 * setCode draws as nothing.
 */
String getLeftPatternA(int digit) 
  {
  String pat = ""; 
  switch(digit) 
    {
    case 0: pat = "sssbbsb"; break;
    case 1: pat = "ssbbssb"; break;
    case 2: pat = "ssbssbb"; break;
    case 3: pat = "sbbbbsb"; break;
    case 4: pat = "sbsssbb"; break;
    case 5: pat = "sbbsssb"; break;
    case 6: pat = "sbsbbbb"; break;
    case 7: pat = "sbbbsbb"; break;
    case 8: pat = "sbbsbbb"; break;
    case 9: pat = "sssbsbb"; break;
    }
  return(pat);
  }

String getLeftPatternB(int digit) 
  {
  String pat = "";
  switch(digit) 
    {
    case 0: pat = "sbssbbb"; break;
    case 1: pat = "sbbssbb"; break;
    case 2: pat = "ssbbsbb"; break;
    case 3: pat = "sbssssb"; break;
    case 4: pat = "ssbbbsb"; break;
    case 5: pat = "sbbbssb"; break;
    case 6: pat = "ssssbsb"; break;
    case 7: pat = "ssbsssb"; break;
    case 8: pat = "sssbssb"; break;
    case 9: pat = "ssbsbbb"; break;
    }
  return(pat);
  }

String getRightPattern(int digit) 
  {
  String pat = "";
  switch(digit) 
    {
    case 0: pat = "bbbssbs"; break;
    case 1: pat = "bbssbbs"; break;
    case 2: pat = "bbsbbss"; break;
    case 3: pat = "bssssbs"; break;
    case 4: pat = "bsbbbss"; break;
    case 5: pat = "bssbbbs"; break;
    case 6: pat = "bsbssss"; break;
    case 7: pat = "bsssbss"; break;
    case 8: pat = "bssbsss"; break;
    case 9: pat = "bbbsbss"; break;
    }
  return(pat);
  }



/**
 * 'O' selects table A and 'E' selects table B for digits 2 to 6; a non-digit first character
 * yields "" and charAt in encodeBarcode then throws.
 */
String getParityPattern(int digit) 
  {
  String pat = ""; 
  switch(digit) 
    {
    case 0: pat="OOOOO"; break;
    case 1: pat="OEOEE"; break;
    case 2: pat="OEEOE"; break;
    case 3: pat="OEEEO"; break;
    case 4: pat="EOOEE"; break;
    case 5: pat="EEOOE"; break;
    case 6: pat="EEEOO"; break;
    case 7: pat="EOEOE"; break;
    case 8: pat="EOEEO"; break;
    case 9: pat="EEOEO"; break;
    }
  return(pat);
  }
  
/**
 * Draws the code: guard bars extraHeight longer than the digit bars, with each digit written
 * under its bars.
 */
@Override
void render()
  {
  encodeBarcode();
  }

@Override
void setCode(String pat) // redefine our version to display 13 digit ean with extra height bars
  {
  int i;
  int x =  leftMargin;
  int paintColor;
  // 'b' paints black and any other character paints white; leftMargin moves right by unit per
  // module, so the next call continues where this one stopped.
  for(i =0;i<pat.length();i++)
    {
    char c = pat.charAt(i);
    if (c == 'b') paintColor = Color.BLACK;
    else paintColor = Color.WHITE;
    paint.setColor(paintColor); 
    // With extraHeight at 0 this draws the shorter digit bars; the guards keep the extra length.
    Rect r = new Rect(leftMargin,topMargin,leftMargin + unit,topMargin+height+extraHeight);
    canvas.drawRect(r,paint);
    leftMargin+=unit;
    }
  }

void encodeBarcode()
  {
  int ii;
  String parPat;
  int saveHeight = extraHeight;
  extraHeight = 0;
  drawSeparator(code.charAt(0));
  extraHeight = saveHeight;
  setCode("bsb");
  drawSeparator(code.charAt(1));
  parPat = getParityPattern(code.charAt(0)-'0');
  saveHeight = extraHeight;
  extraHeight = 0;
  // Digit 1 always takes table A; the parity letters cover digits 2 to 6 only.
  setCode(getLeftPatternA(code.charAt(1)-'0'));
  for (ii=2;ii<=6;ii++) 
    {
    drawSeparator(code.charAt(ii));
    if (parPat.charAt(ii-2) == 'O') setCode(getLeftPatternA(code.charAt(ii)-'0'));
    if (parPat.charAt(ii-2) == 'E') setCode(getLeftPatternB(code.charAt(ii)-'0'));
    }
  extraHeight = saveHeight;
  setCode("sbsbs");
  saveHeight = extraHeight;
  extraHeight = 0;
  for(ii=7;ii<=11;ii++) 
    {
    drawSeparator(code.charAt(ii));
    setCode(getRightPattern(code.charAt(ii)-'0'));
    }
  // and the check digit
  drawSeparator((char)(computeCheckDigit()+'0'));
  // The check digit comes from computeCheckDigit, not from a 13th character of code.
  setCode(getRightPattern(computeCheckDigit()));
  extraHeight = saveHeight;
  setCode("bsb");
  return;
  }

/**
 * Writes the digit under the 7 modules drawn next, centred on them; the first digit, which draws
 * no bars, goes left of the start guard, right-aligned. The text stands below the digit bars,
 * beside the guard bars that reach extraHeight further down.
 */
void drawSeparator(char seperator)
  {
  Paint textPaint = new Paint(paint);
  textPaint.setColor(Color.BLACK);
  // The size is 9 units but at least 8: with unit 2 it is 18, which puts the baseline 18 pixels
  // below the foot of the digit bars.
  textPaint.setTextSize(Math.max(8, 9 * unit));
  float baseline = topMargin + height + textPaint.getTextSize();
  String digit = String.valueOf(seperator);
  // Before the start guard, leftMargin still stands at the quiet zone
  if (leftMargin == quietZone)
    {
    textPaint.setTextAlign(Paint.Align.RIGHT);
    canvas.drawText(digit, leftMargin - unit, baseline, textPaint);
    }
  else
    {
    textPaint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(digit, leftMargin + 3.5f * unit, baseline, textPaint);
    }
  }

}
