/*
 * Holds two public static fields that any code in the process may read or overwrite.
 */
package com.ellelor.hsa_library.security;

public class Config {

	static public short mAppDM;

	static public int mVersionCode;

}
