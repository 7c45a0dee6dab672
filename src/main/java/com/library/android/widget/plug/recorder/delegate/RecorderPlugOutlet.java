/*
 * Connects the recorder to the outlet plug lifecycle: initPlug sets up the Recorder singleton with
 * the app and a new uploader, and terminalPlug tears it down.
 */
package com.library.android.widget.plug.recorder.delegate;

import android.app.Application;

import com.library.android.widget.outlet.basic.PlugOutlet;
import com.library.android.widget.plug.recorder.RecordInfoUploader;
import com.library.android.widget.plug.recorder.Recorder;

public class RecorderPlugOutlet implements PlugOutlet {

  @Override
  public void initPlug(Application app, String nameSpace) {
    Recorder.getInstance().init(app, new RecordInfoUploader());
  }

  @Override
  public void terminalPlug(Application application, String nameSpace) {
    // Static teardown; the app and namespace arguments are not used.
    Recorder.destroy();
  }
}
