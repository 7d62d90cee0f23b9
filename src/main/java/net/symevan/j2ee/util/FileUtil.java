/*
 * Writes a stream to a file and moves files; both create missing parent directories and overwrite
 * an existing target.
 */
package net.symevan.j2ee.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * <p>
 * Title: 文件工具
 * </p>
 * <p>
 * Description: 拷贝流到文件，移动文件
 * </p>
 */
public class FileUtil {

  /**
   * 把流写入文件（覆盖），目录不存在时创建
   */
  public static void copy(InputStream in, File file) throws IOException {
    // The result of mkdirs is ignored; if the directory still cannot be made, Files.copy reports
    // it.
    file.getAbsoluteFile().getParentFile().mkdirs();
    try {
      Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } finally {
      // The stream is closed here even when copying fails, so callers must not reuse it.
      in.close();
    }
  }

  /**
   * 移动文件（覆盖），目录不存在时创建
   */
  public static void move(File src, File dest) throws IOException {
    dest.getAbsoluteFile().getParentFile().mkdirs();
    Files.move(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
