/*
 * Loads the license blob and decrypts it with Cryptology.simpleDecrypt under a fixed key. Both
 * decrypt variants prefer the file returned by SpUtil.getLicenseFile and fall back to a bundled
 * asset found through Utils.findAssetsFile. decrypt Base64-decodes the bytes first through
 * input2byte, while decryptLow passes the raw bytes through input2byteLow. Either one returns null
 * when no license source can be read.
 */
package cube.core.utils;

import android.content.Context;
import android.util.Base64;

import cube.utils.Cryptology;
import cube.utils.SpUtil;
import cube.utils.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicenseUtils {

    private static String name = "cube.impl.license";

    public static final byte[] decrypt(Context context) {
        byte[] encrypBts = null;
        try {
            File file = SpUtil.getLicenseFile();
            // A null or absent stored file switches to the asset lookup. If no asset name is
            // found, the method returns null without decrypting.
            if(null == file || !file.exists()){
                String defName = Utils.findAssetsFile(context, name);
                if(null == defName){
                    LogUtil.i("===", "没有找到授权文件！引擎将连接到默认服务器～");
                    return null;
                }
                encrypBts = input2byte(context.getAssets().open(defName));
            }else {
                encrypBts = input2byte(new FileInputStream(file));
            }
        }catch (Exception e) {
            LogUtil.i("===", "没有找到授权文件！引擎将连接到默认服务器～");
            return null;
        }
        return Cryptology.getInstance().simpleDecrypt(encrypBts, "cubeteam".getBytes());
    }

    public static final byte[] decryptLow(Context context) {
        byte[] encrypBts = null;
        try {
            File file = SpUtil.getLicenseFile();
            // Unlike in decrypt, a null stored file throws here. The catch turns that into the
            // same null result.
            if(!file.exists()){
                encrypBts = input2byteLow(context.getAssets().open(Utils.findAssetsFile(context, name)));
            }else {
                encrypBts = input2byteLow(new FileInputStream(file));
            }
        }catch (Exception e) {
            LogUtil.i("===", "没有找到授权文件！引擎将连接到默认服务器～");
            return null;
        }
        return Cryptology.getInstance().simpleDecrypt(encrypBts, "cubeteam".getBytes());
    }

    public static final byte[] input2byte(InputStream inStream) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        // Copies the whole stream in 1024-byte chunks; read returns -1 at the end of the stream,
        // which ends the loop.
        while ((rc = inStream.read(buff, 0, 1024)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        byte[] bytes = swapStream.toByteArray();
        // The content must be Base64 text. Base64.decode throws IllegalArgumentException on bad
        // input, and decrypt's catch reports that as a missing license.
        return Base64.decode(bytes, Base64.DEFAULT);
    }

    public static final byte[] input2byteLow(InputStream inStream) throws IOException {
        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        while ((rc = inStream.read(buff, 0, 1024)) > 0) {
            swapStream.write(buff, 0, rc);
        }
        return swapStream.toByteArray();
    }

    public static final InputStream byte2Input(byte[] buf) {
        return new ByteArrayInputStream(buf);
    }
}
