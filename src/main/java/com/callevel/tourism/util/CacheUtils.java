/*
 * Static helpers that measure and delete the app's internal cache directory, and the external one
 * too when external storage is mounted. Measuring sums file lengths recursively, and formatSize
 * turns the byte total into an MB, GB or TB string with two decimals.
 */
package com.callevel.tourism.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 *<p> 
 * 缓存帮助类
 *<p> 
 */
public class CacheUtils {

	/**
	 * <p> 获得文件夹内所有文件总大小，单位byte </p>
	 * @param dir 文件夹
	 */
	public static long getDirSize(File dir) {
		long dirSize = 0;
		try {
			// listFiles returns null for a null or non-directory argument or on an I/O error, and
			// the resulting exception is caught below, so such a directory adds 0 to the total.
			File[] listFiles = dir.listFiles();
			for (int i = 0; i < listFiles.length; i++) {
				if (listFiles[i].isDirectory()) {
					dirSize += getDirSize(listFiles[i]);
				} else {
					dirSize += listFiles[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dirSize;
	}

	/**
	 * <p> 获取缓存的总大小，外部存储已挂载时返回内部与外部缓存的总和 </p>
	 */
	public static String getTotalCacheSize(Context context) {
		long cacheSize = getDirSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// getExternalCacheDir can return null, and getDirSize then catches the exception and
			// contributes 0.
			cacheSize += getDirSize(context.getExternalCacheDir());
		}
		return formatSize(cacheSize);
	}

	/**
	 * <p> 清除所有缓存 </p>
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; children != null && i < children.length; i++) {
				// Depth-first: every child must be deleted before its parent can be, because
				// File.delete only removes empty directories.
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					// Stops at the first failure, so any remaining entries and all parent
					// directories stay on disk.
					return false;
				}
			}
		}
		// 目录此时为空，可以删除
		return dir != null && dir.delete();
	}
	
	/**
	 * <p> 转换文件大小 </p>
	 * @param dirSize 大小，单位byte
	 */
	public static String formatSize(double dirSize) {
		String cacheSize;
		// Example: 5,242,880 bytes gives about 0.0049 GB, which is below 1, so the MB branch
		// yields 5.00MB; 1,610,612,736 bytes gives 1.5 GB and so 1.50GB. A size under 1 MB still
		// reports in MB, so 512 bytes becomes 0.00MB.
		double gb_result = dirSize/1024/1024/1024;
		if(gb_result < 1){
			BigDecimal decimal = new BigDecimal(Double.toString(dirSize / 1024 / 1024));
			cacheSize = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}else {
			double tb_result = gb_result/1024;
			if(tb_result < 1){
				BigDecimal decimal = new BigDecimal(Double.toString(gb_result));
				cacheSize = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
			}else {
				BigDecimal decimal = new BigDecimal(tb_result);
				cacheSize = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
				
			}
		}
		return cacheSize;
	}
}
