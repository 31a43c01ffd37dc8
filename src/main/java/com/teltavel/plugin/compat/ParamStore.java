package com.teltavel.plugin.compat;

import java.util.HashMap;

/**
 * The named flags that ParamsBuilder collects.
 */
public class ParamStore extends HashMap<String, Boolean> {
}
