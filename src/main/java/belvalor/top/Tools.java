package belvalor.top;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers for FrmSubtitle: the charset a subtitle file is read with, and its extension.
 */
public class Tools {

    /**
     * The charset that the BOM names, else "UTF-8" when the bytes are valid UTF-8, else "GBK".
     */
    public String getFileCharset(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        } else if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        } else if (b.length >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        try {
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        }
    }

    //获取文件扩展名，没有时为空
    public String formatCheck(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1);
    }
}
