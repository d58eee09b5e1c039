// Stand-in for Luban (top.zibin:Luban), which is not served on Maven Central (jcenter only).
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
