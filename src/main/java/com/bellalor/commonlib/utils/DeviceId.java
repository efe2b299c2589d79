/*
 * Provides a persistent random device id kept both in preferences and in a file under the external
 * storage root. getDeviceId checks preferences first, then the file, and otherwise generates a
 * UUID and writes it to the file, caching the result back into preferences. readIdFromFile and
 * writeIdToFile rebuild the same directory-and-file path from the storage root. When storage is
 * not mounted, a toast is shown and the preference value is returned unchanged.
 */
package com.bellalor.commonlib.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceId {

    public static String getDeviceId() {

        final StorageUtils storageUtils = new StorageUtils();

        String id = PrefsUtils.getString2(cipher.StringCipher.decrypt(new byte[]{}, ""));

        if (TextUtils.isEmpty(id)) {
            if (StorageUtils.isExternalStorageMounted()) {

                final String providerDirName = cipher.StringCipher.decrypt(new byte[]{}, "");
                File providerDir = new File(storageUtils.getStorageRoot() + providerDirName);
                File idFile = new File(providerDir, cipher.StringCipher.decrypt(new byte[]{}, ""));

                // The file is read only when both the directory and the id file exist; a directory
                // without the file gets a fresh UUID instead.
                if (storageUtils.existsInRoot(providerDirName) && idFile.exists()) {
                    id = readIdFromFile(storageUtils, providerDirName);
                } else {
                    storageUtils.createDir(providerDirName);
                    id = UUID.randomUUID().toString();
                    writeIdToFile(storageUtils, providerDirName, id);
                }

                // Whatever id was found or made is cached here, so later calls skip storage; a
                // null from a failed read is passed on as is.
                PrefsUtils.putString(cipher.StringCipher.decrypt(new byte[]{}, ""), id);
            } else {

                ToastUtils.getInstance().showShortToast(cipher.StringCipher.decrypt(new byte[]{}, ""));
            }
        }

        return id;
    }

    private static String readIdFromFile(StorageUtils storageUtils, String dirName) {
        File dir = new File(storageUtils.getStorageRoot() + dirName);
        File idFile = new File(dir, cipher.StringCipher.decrypt(new byte[]{}, ""));

        try {
            FileReader fileReader = new FileReader(idFile);
            StringBuilder id = new StringBuilder();
            char[] buffer = new char[100];
            int n;
            // Reads in 100-char chunks until read stops returning a positive count; a 250-char
            // file takes reads of 100, 100 and 50.
            while ((n = fileReader.read(buffer)) > 0) {
                id.append(buffer, 0, n);
            }
            return id.toString();

        } catch (FileNotFoundException e) {
            LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
        } catch (IOException e) {
            LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
        }
        // Reached only after a logged read failure, so the caller gets null instead of an
        // exception.
        return null;
    }

    private static void writeIdToFile(StorageUtils storageUtils, String dirName, String id) {
        File dir = new File(storageUtils.getStorageRoot() + dirName);
        File idFile = new File(dir, cipher.StringCipher.decrypt(new byte[]{}, ""));

        if (!idFile.exists()) // id文件已存在时不需要再重写
        {
            OutputStreamWriter fos;
            try {
                // The charset name is a decrypted string; an unknown name ends in the
                // UnsupportedEncodingException branch and nothing is written.
                fos = new OutputStreamWriter(new FileOutputStream(idFile), cipher.StringCipher.decrypt(new byte[]{}, ""));
                try {
                    fos.write(id);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
                }

            } catch (UnsupportedEncodingException e) {
                LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
            } catch (FileNotFoundException e) {
                LogUtils.warn(cipher.StringCipher.decrypt(new byte[]{}, ""), e.getMessage(), true);
            }


        }
    }

}
