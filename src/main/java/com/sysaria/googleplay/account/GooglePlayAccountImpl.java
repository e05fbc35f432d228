/*
 * Gives callers static entry points to the GooglePlayAccount singleton, printing any exception
 * instead of throwing it. It also stores string values in per-key .dat files under an IxdevoGames
 * folder on external storage. WriteToDat and ReadFromDat build paths with the same rule,
 * rootDatPath/key.dat, so a key written by one is read back by the other.
 */
package com.sysaria.googleplay.account;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class GooglePlayAccountImpl {
    /**
     * Evaluated once when the class loads, and every file path below is built from it.
     */
    public static String rootDatPath=Environment.getExternalStorageDirectory().getPath()+"/IxdevoGames";

    public static void Initialize(String clientId, GooglePlayAccountListener listener)
    {
        try{
            GooglePlayAccount.instance().Initialize(clientId,listener);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void Login()
    {
        try{
            GooglePlayAccount.instance().Login();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void Logout()
    {
        try{
            GooglePlayAccount.instance().Logout();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean WriteToDat(String key, String value){

        // The folder is created on demand before each write, not when the class loads.
        createDirectory(rootDatPath);

        final File file = new File(rootDatPath +"/" + key + ".dat");

        Log.d("IxdevoGamesDataSave",String.format("writeToDat===>FileName:%s,Content:%s",key,value));

        boolean ret = false;
        try {
            // FileOutputStream truncates any existing file, so each write replaces the previous
            // value for that key instead of appending to it.
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream))) {
                bufferedWriter.write(value);
            }
            ret = true;
        } catch (IOException e) {
            e.printStackTrace();
            ret =false;
        }

        return ret;
    }

    public static String ReadFromDat(String key){

        String FilePath = rootDatPath +"/" + key + ".dat";

        StringBuilder result = new StringBuilder();
        File file = new File(FilePath);
        if(file.exists()){
            try{
                FileInputStream inputStream = new FileInputStream(file);
                try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {

                    String line = "";
                    // readLine drops line terminators, so a value written as two lines a and b
                    // reads back as ab.
                    while((line = bufferedReader.readLine()) != null){
                        result.append(line);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }

        // A missing file gives an empty string, while a read error returns null above, so callers
        // can tell the two cases apart.
        String rst = result.toString();

        Log.d("IxdevoGamesDataSave",String.format("readFromDat ===>FilePath:%s,Content:%s",FilePath,rst));

        return rst;
    }


    /**
     * 创建文件夹
     * @param path
     */
    private static void createDirectory(String path){
        final File dir = new File(path);
        // mkdirs also creates any missing parent folders, and its boolean result is ignored.
        if(!dir.exists()){
            dir.mkdirs();
        }
    }
}
