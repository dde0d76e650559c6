/*
 * Sends a version-check request and downloads a resource over HTTP, saving the response body into
 * a given folder. getRemoteVersion posts VersionCheckRequest through EasyHttp after a 3000 ms
 * delay. downloadResource wraps HttpManager's post source in an Observable and runs it with its
 * observer on the io scheduler. The observer takes a file name from the response headers, reduces
 * it to a bare name and streams the body to disk through FileUtils. Progress, failure and
 * completion steps are passed to the main thread through ThreadManager.mainThreadExecutor.
 */
package com.melritro.marketing.lib_upgrade;

import androidx.appcompat.app.AppCompatActivity;

import com.melritro.marketing.lib_basic.utils.ThreadManager;
import com.melritro.marketing.lib_upgrade.server.VersionCheckRequest;
import com.melritro.marketing.lib_upgrade.utils.FileUtils;
import com.melritro.marketing.lib_upgrade.utils.HttpsUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.Response;

public class UpgradeManager {

    public void getRemoteVersion(AppCompatActivity context) {
        EasyHttp.post(context)
                .api(new VersionCheckRequest())
                .delay(3000)
                .request(new HttpCallback<Object>(new OnHttpListener<Object>() {
                    @Override
                    public void onSucceed(Object result) {
                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                }));
    }

    public void downloadResource(String url, String resourcePath) {
        try {
            DisposableObserver<Response> observer = getDisposableObserver(resourcePath);
            // Subscribing and observing on Schedulers.io keeps both the network read and the disk
            // write in onNext off the main thread.
            Observable.create(HttpManager.getPostObservable(url))
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(observer);
        } catch (Exception e) {
            // Only exceptions thrown while building or subscribing are caught here; errors emitted
            // by the stream go to the observer's onError.
            e.printStackTrace();
        }
    }

    private DisposableObserver<Response> getDisposableObserver(String fileSavePath) {
        return new DisposableObserver<Response>() {
            @Override
            public void onNext(Response responseBody) {
                String headerFileName = HttpsUtils.getHeaderFileName(responseBody);
                String fileName = baseFileName(headerFileName);
                // A header name that reduces to nothing usable stops the save. When the header
                // carries no name at all, both values are null and saving still goes ahead, with
                // FileUtils given a null name.
                if (headerFileName != null && fileName == null) {
                    return;
                }
                // Progress and failure callbacks each pass their work to the main thread through
                // ThreadManager.mainThreadExecutor.
                FileUtils.saveFileToSDCard(responseBody.body(), new FileUtils.ProgressUpdate() {
                    @Override
                    public void onProgressUpdate(Long sizeTotal, Long totalSize) {
                        ThreadManager.mainThreadExecutor(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onProgressUpdateFail(String msg) {
                        ThreadManager.mainThreadExecutor(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                    @Override
                    public void onProgressFinished(File file) {

                    }

                }, fileSavePath, fileName);
                // This is posted once saveFileToSDCard has returned.
                ThreadManager.mainThreadExecutor(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                // Stream errors, including network failures from the post source, are passed to
                // the main thread here.
                ThreadManager.mainThreadExecutor(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Keeps only the last path segment of the header name, treating backslashes as separators, so
     * the saved name carries no directory part. Examples: "a\\b\\c.zip" gives "c.zip", "../x.apk"
     * gives "x.apk", and "", "." or ".." give null.
     */
    private static String baseFileName(String headerFileName) {
        if (headerFileName == null) {
            return null;
        }
        String name = new File(headerFileName.replace('\\', '/')).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    public void installMPWgt(String resourcePath) {
    }

    public void installH5Resource(String resourcePath, String h5PackageName) {
    }


}
