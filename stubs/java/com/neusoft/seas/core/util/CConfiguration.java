/*
 * Stand-in for the SEAS configuration node (com.neusoft.seas.core.util.CConfiguration),
 * written from its callers in this project: SeasLocal. Not the SEAS product code.
 */
package com.neusoft.seas.core.util;

import java.util.Properties;

/**
 * The properties of one configuration path.
 */
public class CConfiguration {

  Properties properties;

  public CConfiguration(Properties properties) {
    this.properties = properties;
  }

  public String getProperty(String name) {
    return properties.getProperty(name);
  }
}
