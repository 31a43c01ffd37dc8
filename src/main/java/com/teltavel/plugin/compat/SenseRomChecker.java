/*
 * Recognizes Sense by a non-empty ro.build.sense.version property, storing the version on this
 * detector and on the shared OsType.Sense constant.
 */
package com.teltavel.plugin.compat;

import android.text.TextUtils;

public class SenseRomChecker extends RomDetector {
  @Override
  public OsType getRomType() {
    return OsType.Sense;
  }

  @Override
  public boolean check(SystemProperties properties) {
    String version = properties.getSystemProperty("ro.build.sense.version");
    if (TextUtils.isEmpty(version))
      return false;
    setVersion(version);
    OsType.Sense.setVersion(version);
    return true;
  }
}
