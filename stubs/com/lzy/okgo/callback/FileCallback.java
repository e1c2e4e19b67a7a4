// Stand-in for OkGo's FileCallback (see com.lzy.okgo.OkGo): saves the body into destDir/fileName.
package com.lzy.okgo.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends Callback<File> {
    private final String destDir, fileName;

    public FileCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Exception {
        // Unlike OkGo, a null folder or name gets no default here, and no progress is reported.
        File dir = new File(destDir);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file;
    }
}
