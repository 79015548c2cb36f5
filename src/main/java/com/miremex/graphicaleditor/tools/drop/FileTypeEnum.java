package com.miremex.graphicaleditor.tools.drop;

import com.miremex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Enum for types of supported files with their extensions, used for 
 * file type detection.
 *
 */
public enum FileTypeEnum {
	/**Any file type, not listed below is considered as UNKNOWN*/
	UNKNOWN,
	/**Text or CSV file*/
	TEXT("txt", "csv"),
	/**Image file*/
	IMAGE(FileUtils.IMAGE_EXTENSIONS),
	/**Excel file*/
	EXCEL("xls", "xlsx", "xlsm"),
	/**Graphical 3d object file (collada)*/
	OBJECT3D("dae"),
	/**Any other zip file*/
	ZIP("zip");

	private List<String> extensions;
	
	/**
	 * Removes any "*." pattern prefix, so "*.png" and "png" both become "png". UNKNOWN gets an
	 * empty list and never matches.
	 */
	private FileTypeEnum(String ... extensions) {
		this.extensions = new ArrayList<>(extensions.length);
		for (String e : extensions) {
			this.extensions.add(e.replaceAll("\\*\\.", ""));
		}
	}
	
	/**
	 * Only an existing regular file can match. The extension is taken after the last dot of the
	 * whole path and lowercased. A leading dot (lastDot 0) or no dot gives UNKNOWN. The first
	 * constant in declaration order wins.
	 */
	public static FileTypeEnum detect(String item) {
		if ( new File(item).isFile()) {
			String ext = "";
			int lastDot = item.lastIndexOf('.');
			if ((lastDot > 0)) {
				ext = item.substring(lastDot + 1).toLowerCase();
				FileTypeEnum[] values = FileTypeEnum.values();
				for (FileTypeEnum e : values) {
					for (String s : e.extensions) {
						if (ext.equals(s)) {
							return e;
						}
					}
				}
			}
		}
		return UNKNOWN;
	}
}
