/*
 * Wraps a Java properties file: the constructor loads it, getValue and setValue work on the loaded
 * table, and saveFile writes the table back to the same path. The table is static, so every
 * instance shares it, and loading a second file adds its keys to those already held.
 */
package com.obdevex.mobiletool;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Configuration {
    private static Properties config = new Properties();
    private String fn="";

    public Configuration (String aFile) {
        try {
            fn = aFile;
            FileInputStream fin = new FileInputStream(aFile);
            // A missing or unreadable file is ignored, leaving the shared table as it was.
            config.load(fin);
        } catch (Exception e1) {
        }
    }

    public String getValue(String aItemName) {
        String aValue = config.getProperty(aItemName);
        return aValue;
    }

    public String getValue(String aItemName, String aDefaultValue) {
        String aValue = config.getProperty(aItemName, aDefaultValue);
        return aValue;
    }

    public void setValue(String aItemName,String aNewValue) {
        config.setProperty(aItemName, aNewValue);
    }

    public void saveFile(String aDescription) {
        FileOutputStream aFile;
        try {
            aFile = new FileOutputStream(fn);
            // Writes every key in the shared table, including ones loaded by other instances,
            // replacing the file's earlier contents.
            config.store(aFile, aDescription);
            aFile.close();
        } catch (IOException e) {

        }
    }

    public void saveFile() {
        if (fn.length()!=0){
            saveFile("");
        }
    }
}
