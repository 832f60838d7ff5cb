/*
 * Supplies VersionInfo with one fixed string for each version, through a singleton that
 * MainActivity passes to VersionInfo.initialize on every resume.
 */
package com.valmetro.soundparty.android;

import com.valmetro.soundparty.android.shared.VersionInfo;

public class VersionConfig implements VersionInfo.VersionProvider {

  public static final VersionInfo.VersionProvider INSTANCE = new VersionConfig();


  @Override
  public String getBasicVersion() {
    return
        "U2FsdGVkX19lH7HgmI9NK+Kfg5G3GZje1rv8WLYHhrlYGeqeuF5H1FT8ALLywVtg";
  }


  @Override
  public String getFullVersion() {
    return
        "U2FsdGVkX1+81uta52v0eKCYAGxhdMP+L9tdVq4JmEEkJtiumrtEW44h4OdzNnm4";
  }


}
