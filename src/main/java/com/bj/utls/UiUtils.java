/*
 * Conversion helpers that use java.io and commons-io to turn iOS resources into Android ones.
 * Names become lower-case with underscores, and "key" = "value" lines become <string> elements.
 * Image files are copied under renamed names into an "android" subfolder. Each image also gets two
 * drawable XML files written next to it.
 */
package com.bj.utls;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class UiUtils {

    /**
     * Example: "Btn@2x-Home" becomes "Btn_2x_Home" and then "_btn_2x__home". A leading capital
     * yields a leading underscore.
     */
    public static String iosNameToAndroid(String s){
        s=s.replaceAll("@","_").replaceAll("-","_");;

        // 大写字母转为 "_" + 小写字母
        for(int i=65;i<91;i++){
            String v = String.valueOf((char) i);
            s=s.replaceAll(v,"_"+v.toLowerCase());
        }
        return s;
    }


    public static String iosStringToAndroid(String path){
        File file = new File(path);
        StringBuffer stringBuffer = new StringBuffer();
        try {
            List<String> lines = FileUtils.readLines(file, "utf-8");
            for(int i=0;i<lines.size();i++){
                String line=lines.get(i);
                if(CodeUtils.isNotEmpty(line)){
                    // Splitting on every "=" keeps only the text before a second "=" as the value.
                    // A non-empty line without "=" throws ArrayIndexOutOfBoundsException, which
                    // the IOException handler does not catch.
                    String key = line.split("=")[0].trim();
                    String value = line.split("=")[1].trim();
                    // Example: the line "\"title\" = \"Hello\";" yields key title, because the key
                    // loses one character at each end. The value loses one leading and two
                    // trailing characters, so "\"Hello\";" becomes Hello.
                    key=key.substring(1,key.length()-1);
                    value=value.substring(1,value.length()-2);
                    stringBuffer.append("\n<string name=\""+key+"\">"+value+"</string>");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }


    /**
     * Only regular files are converted; directories, including the created "android" folder, are
     * skipped by the isFile check.
     */
    public static void iosImageToAndroid(String path){
        File file = new File(path);
        File[] files = file.listFiles();
        File androidFile = new File(file.getPath()+"/android/");
        if(!androidFile.exists()){
            androidFile.mkdirs();
        }
        for(int i=0;i<files.length;i++){
                File f = files[i];
            if(f.isFile() && !f.getName().equals("android")){
                // Same renaming as iosNameToAndroid.
                String s = f.getName().replaceAll("@","_").replaceAll("-","_");;
                for(int k=65;k<91;k++){
                    String v = String.valueOf((char) k);
                    s=s.replaceAll(v,"_"+v.toLowerCase());
                }
                try {
                    // Each copy goes into the "android" subfolder under the converted name, and an
                    // I/O failure is printed and skipped so the loop continues.
                    FileUtils.copyFile(f,new File(androidFile.getPath()+"/"+s));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Exceptions for one path are swallowed, so the remaining paths are still processed.
     */
    public static void createImageBG(String ...paths){
        for(int i=0;i<paths.length;i++){
            String path=paths[i];
            try{
                _createImageBG(path);
            }catch (Exception e){
            }
        }
    }

    public static void _createImageBG(String path){
        File file = new File(path);
        String name = file.getName();
        int lastIndex = StringUtils.lastIndexOf(name, ".");
        String substring = StringUtils.substring(name, 0, lastIndex);
        String preessed = substring + "_preessed";
        String preessedxml = substring + "_preessed.xml";
        String currentxml = substring + "_xml.xml";
        String string = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<layer-list xmlns:android=\"http://schemas.android.com/apk/res/android\">\n" +
                "    <item android:drawable=\"@drawable/"+substring+"\"  />\n" +
                "    <item android:drawable=\"@color/bg\" />\n" +
                "</layer-list>";


        String string2 = "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">\n" +
                "    <item android:drawable=\"@drawable/"+preessed+"\" android:state_pressed=\"true\"/>\n" +
                "    <item android:drawable=\"@drawable/"+preessed+"\" android:state_focused=\"true\"/>\n" +
                "    <item android:drawable=\"@drawable/"+substring+"\"/>\n" +
                "</selector>";
        try {
            // append is false, so existing files with these names are overwritten.
            FileUtils.writeStringToFile(new File(file.getParentFile(),preessedxml),string, "utf-8",false);
            FileUtils.writeStringToFile(new File(file.getParentFile(),currentxml),string2, "utf-8",false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
