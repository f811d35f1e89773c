package com.belmevia.lib.security;

import com.belmevia.lib.xml.StringExtra;

/**
 * Short name of the string helpers (isEmpty, ...).
 */
public class Str extends StringExtra {
}
