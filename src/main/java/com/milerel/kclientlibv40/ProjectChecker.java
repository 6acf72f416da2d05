package com.milerel.kclientlibv40;

import java.io.File;

/**
 * Checks that a project can be opened before KClientDlg opens it or makes a shortcut to it: the
 * name is a plain folder name and the folder holds the project's KPR. It checks files
 * only; it grants no licence (the licence, trial and demo checks are KClientDlg's and
 * CMyFormDlg's).
 */
public class ProjectChecker
	{
	/**
	 * @param projectName the project (the name of its KPR and KDB files)
	 * @param folderName the folder of the project under the files directory
	 * @return "" when the project can be opened, otherwise the reason it cannot
	 */
	public static String check(String projectName, String folderName)
		{
		if (projectName == null || projectName.equals("") || folderName == null || folderName.equals(""))
			return "No project name given!";
		if (!isPlainName(projectName) || !isPlainName(folderName))
			return "Invalid project name!";
		String dir = Utils.normalizePath(CDadosCarregados.filesDirPath + "\\" + folderName);
		if (!new File(dir).isDirectory())
			return "The project \"" + projectName + "\" was not found!";
		if (!new File(dir, projectName + ".KPR").isFile())
			return "The project file \"" + projectName + ".KPR\" was not found!";
		return "";
		}

	/** A name without path separators that does not lead out of its folder. */
	static boolean isPlainName(String name)
		{
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals(".") && !name.equals("..");
		}
	}
