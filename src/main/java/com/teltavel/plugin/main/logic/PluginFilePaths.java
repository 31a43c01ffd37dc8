/*
 * Resolves where the plug-in keeps its files: the root and extra directories it was given, fixed
 * subdirectories under the root, library files under the library directory, and relative lib paths
 * whose ABI folder is picked from an architecture code.
 */
package com.teltavel.plugin.main.logic;

import java.io.File;
import java.util.Locale;

public class PluginFilePaths {
  private File rootDir;
  private File extraDir;
  private File libDir;// 存放so的目录
  public PluginFilePaths(
      String rootDir, String cacheDir, String extraDir, String libraryDir) {
    this.rootDir = new File(rootDir);
    new File(cacheDir);
    this.extraDir = new File(extraDir);
    this.libDir = new File(libraryDir);
  }

  /**
   * Only four codes are accepted; any other code throws UnsupportedOperationException, which both
   * path getters pass straight on to their caller.
   */
  private String abiForArch(int arch) {
    String abi;
    switch (arch) {
      case 40:
        abi = "armeabi-v7a";
        break;
      case 183:
        abi = "arm64-v8a";
        break;
      case 3:
        abi = "x86";
        break;
      case 62:
        abi = "x86_64";
        break;
      default:
        throw new UnsupportedOperationException();
    }
    return abi;
  }

  public String getMmkvLibPath(int arch) {
    // Example: arch 183 maps to arm64-v8a, giving lib/arm64-v8a/libmmkv.so; getProducerLibPath
    // builds the same shape with libsls_producer.so.
    return String.format(Locale.getDefault(), "lib/%s/%s", abiForArch(arch), "libmmkv.so");
  }

  public String getProducerLibPath(int arch) {
    return String.format(Locale.getDefault(), "lib/%s/%s", abiForArch(arch), "libsls_producer.so");
  }

  public File getMmkvLibFile() {
    return new File(libDir, "libmmkv.so");
  }
  public File getProducerLibFile() {
    return new File(libDir, "libsls_producer.so");
  }

  /**
   * Both cache directories are built under rootDir, so the cacheDir constructor argument does not
   * affect them.
   */
  public File getDiskCacheDir() {
    return new File(rootDir, "diskCache");
  }

  public File getCacheDir() {
    return new File(rootDir, "cache");
  }
  public File getRootDir() {
    return rootDir;
  }

  public File getExtraDir() {
    return extraDir;
  }
}
