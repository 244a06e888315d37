/*
 * App name kept in a public, non-final static field, readable and writable anywhere.
 */
package com.pelnerel.elearning.util.dao;

public class AppConfig {

    public static String appName = "ExampleAcademy";

}
