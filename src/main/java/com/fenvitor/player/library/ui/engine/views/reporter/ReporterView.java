/*
 * Builds the reporter screen, where the user attaches one piece of media (a camera photo, a
 * recorded video, a gallery image or a microphone recording), adds a message and contact details,
 * and submits them through ReportsManager. The bottom control buttons call switchScreen, which
 * shows one panel and either opens the camera after a permission check or closes it. Permission
 * results come back through UserPermissionsBus and rerun the action that asked for them. Each
 * capture path ends by replacing the shared reportAttachment field and refreshing the
 * contentPreview thumbnail, so the last media chosen is the one sent. Photos pass from the
 * RxCamera callback through processPhoto into the savePhotoTask bus, whose subscription writes
 * them to MediaStore; gallery rows come from a joined MediaStore query, and picker taps arrive
 * through PhotoPickerBus. clean closes the camera, releases the recorder and players, and drops
 * every subscription made in generateView.
 */
package com.fenvitor.player.library.ui.engine.views.reporter;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvitor.player.library.GlideApp;
import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.EventBus;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.SingleVideoPlayer;
import com.fenvitor.player.library.managers.reporter.ReportsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermission;
import com.fenvitor.player.library.ui.engine.views.utils.UserPermissionsBus;
import com.fenvitor.player.library.ui.utils.TimeUtil;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.ragnarok.rxcamera.RxCamera;
import com.ragnarok.rxcamera.RxCameraData;
import com.ragnarok.rxcamera.SurfaceCallback;
import com.ragnarok.rxcamera.config.CameraUtil;
import com.ragnarok.rxcamera.config.RxCameraConfig;
import com.ragnarok.rxcamera.config.RxCameraConfigChooser;
import com.ragnarok.rxcamera.request.Func;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Screen for composing a news report with a photo, video, gallery image or audio attachment and sending it.
 */

public class ReporterView extends UIComponent implements TextureView.SurfaceTextureListener, SurfaceCallback.SurfaceListener {

  /**
   * Type name used both for the UI object built in createUIObject and as the value of getTYPENAME,
   * so the two always match.
   */
  public final static String TYPENAME = "reporter";
  public static final String RECORD_FILE = "record_file";
  /**
   * Values for cameraMode: in MODE_PICTURE the shoot button takes a still, and in MODE_VIDEO the
   * same button starts or stops a recording.
   */
  private static final int MODE_PICTURE = 100;
  private static final int MODE_VIDEO = 101;
  /**
   * Request codes passed to ActivityCompat.requestPermissions and matched in the permission
   * subscription in generateView, so the action that needed the permission runs once it is
   * granted.
   */
  public static final int REQUEST_CAMERA = 1000;
  public static final int REQUEST_GALLERY = 1001;
  public static final int REQUEST_AUDIO = 1002;
  private View cameraPreview;
  private View audioPreview;
  private View galleryPreview;
  private View newsPreview;
  private TextView cameraTimer;
  private TextView audioTimer;
  private ViewGroup controlButtons;
  private FloatingActionButton audioRecordBtn;
  private ImageView cameraBtn;
  private ImageView videoBtn;
  private ImageView galleryBtn;
  private ImageView audioBtn;
  private ToggleButton deviceGalleryBtn;
  private ToggleButton foldersBtn;
  private ImageView cameraShootBtn;
  private ImageView cameraSwitchBtn;
  private ImageView flashBtn;
  private ImageView contentPreview;
  private ImageView prevContent;
  private EditText emailAddress, phoneNumber;
  private EditText userName;
  private TextView prevContactLabel;
  private Subscription permissionSubscription;
  private View sendBtn;
  private View sendReportBtn;
  private TextView folderName;
  /**
   * Last screen set by switchScreen. It starts null, so the first camera click is never skipped by
   * the equal-screen check.
   */
  private Screen currentScreen;
  private EditText userMessage;
  private View backBtn;
  private View mediaContentPreview;
  private ImageView mediaPicturePreview;
  private SimpleExoPlayerView mediaVideoPreview;
  private View mediaContentClose;
  private TextView prevText;
  private TextView prevTitle;

  private enum Screen {
    CAMERA,
    VIDEO,
    GALLERY,
    AUDIO,
    PREVIEW
  }

  /**
   * Audio panel states, read by the record button to pick its next action: PREPARED starts
   * recording, RECORDING stops it, RECORDED starts playback, PLAYING pauses and PAUSED resumes.
   * When playback completes the state returns to RECORDED, and the delete button returns it to
   * PREPARED.
   */
  enum RecorderState {
    PREPARED, // recorder prepared
    RECORDING, // recording audio
    RECORDED, // recording finished
    PLAYING,
    PAUSED,
  }

  private RecorderState recorderState = RecorderState.PREPARED;

  // Track gallery view UI elements
  private View loadingView;
  private SpinKitView spinKitView;

  // Images
  private static final String FILE_NAME = "/AudioNow-Record-";
  private static final String DIR_NAME = "/FenviTor";
  /**
   * Backing lists handed to the photo and folder adapters. openGallery fills these same instances
   * in place and then notifies the adapters, so the lists must not be replaced.
   */
  private List<Image> photos = new ArrayList();
  private List<Album> mAlbumsList = new ArrayList<>();
  private DeviceFolderAdapter deviceFolderAdapter;
  private DevicePhotoAdapter folderAdapter;
  private DevicePhotoAdapter devicePhotoAdapter;
  private RecyclerView photosRecycler;

  // Layout manager for photo recycler view
  private GridLayoutManager photosLayoutManager, gridLayoutManager;

  // Camera mode, MODE_PICTURE or MODE_VIDEO
  private int cameraMode = MODE_PICTURE;

  // Subscription for reporter element events
  private Subscription photoBus;

  // Camera elements
  private TextureView textureView;
  /**
   * Open RxCamera. openCamera sets it as soon as the device opens, and it is nulled when the
   * texture surface is destroyed; checkCamera guards every use from the UI.
   */
  private RxCamera camera;

  // Image loading cursor
  private Cursor imageCursor;
  /**
   * Column name for the thumbnail id in the cursor that loadThumbs builds; openGallery reads the
   * column back by this same name.
   */
  private final String THUMB_ID = "thumb_id";
  private final Uri thumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
  private final Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;


  // Flash by default is set on AUTO
  private String flashState = "auto";

  private static final String LOG_TAG = "SoundRecorder";
  /**
   * Path of the current audio recording. It is static, so every instance shares it. startRecording
   * sets it, and playback, deletion and sending read it.
   */
  private static String audioFilePath = null;

  private Subscription fileSubscription;
  /**
   * The single attachment sent with the report. The photo, video, gallery-pick and audio paths
   * each overwrite it, so only the latest choice is sent.
   */
  private ReportAttachment reportAttachment;
  private Image savedImage;
  /**
   * Carries decoded, rotated photo bitmaps from processPhoto to the saving subscription made in
   * initPhotoPipeline.
   */
  private EventBus<Bitmap> savePhotoTask = new EventBus<>();
  private SingleVideoPlayer videoPlayer;
  private TextView sendingMessage;
  private View sendingView;

  private MediaRecorder mediaRecorder = null;
  private MediaPlayer mediaPlayer = null;

  // indicates recording is in progress
  private boolean recording = false;

  // indicates playing is in progress
  private boolean playing = false;

  private static String directoryName;
  private File recDir = null;
  private TextView audioLength;
  private View audioDeleteBtn;
  private Subscription timerSubscription;
  /**
   * Seconds counted by the running timer. stopRecording and the record button use it as the
   * recording length.
   */
  private long recLength = 0;
  private Handler handler = new Handler();
  /**
   * True while the news preview overlay opened by the send button is showing. onBackPressed closes
   * the overlay first instead of leaving the screen.
   */
  private boolean inPreviewScreen = false;

  public ReporterView(AppCompatActivity activity, UIComponent parent, FragmentManager fragmentManager, UIObject uiObject, UIObject containerObject) {
    super(activity, parent, fragmentManager, uiObject, containerObject);

  }

  /**
   * Creates the UIObject for this component, with player and banner hidden.
   *
   * @return UIObject
   */
  public static UIObject createUIObject(UIComponent parent) {
    UIObject uiObject = new UIObject(TYPENAME, parent);
    // Hide PlayerView if reporter tab is opened
    uiObject.getParams().addAttribute(new UIAttribute("hide_player", true));
    uiObject.getParams().addAttribute(new UIAttribute("hide_banner", true));
    return uiObject;
  }

  @Override
  protected View generateView() {
    // Inflates the layout and binds every view before any listener or subscription is created,
    // because setClickListeners, setStrings and the bus callbacks below all use these fields.
    View vg = getLayoutInflater().inflate(R.layout.an_reporter_view, null);

    cameraPreview = vg.findViewById(R.id.camera_preview);
    textureView = vg.findViewById(R.id.texture_view);
    cameraSwitchBtn = vg.findViewById(R.id.camera_switch_btn);
    cameraShootBtn = vg.findViewById(R.id.camera_capture_btn);
    cameraTimer = vg.findViewById(R.id.camera_timer);

    audioPreview = vg.findViewById(R.id.audio_preview);
    audioTimer = vg.findViewById(R.id.audio_timer);
    audioRecordBtn = vg.findViewById(R.id.audio_record_btn);

    contentPreview = vg.findViewById(R.id.image_preview);
    controlButtons = vg.findViewById(R.id.content_buttons);
    cameraBtn = vg.findViewById(R.id.camera_btn);
    videoBtn = vg.findViewById(R.id.video_btn);
    galleryBtn = vg.findViewById(R.id.gallery_btn);
    audioBtn = vg.findViewById(R.id.audio_btn);
    userMessage = vg.findViewById(R.id.user_message);
    sendBtn = vg.findViewById(R.id.send_btn);

    galleryPreview = vg.findViewById(R.id.gallery_preview);
    photosRecycler = vg.findViewById(R.id.photos_recycler);

    flashBtn = vg.findViewById(R.id.flash_btn);

    loadingView = vg.findViewById(R.id.loading_view);
    spinKitView = (SpinKitView) vg.findViewById(R.id.spin_kit);

    newsPreview = vg.findViewById(R.id.news_preview);
    prevContent = vg.findViewById(R.id.prev_content);
    prevText = vg.findViewById(R.id.prev_text);

    audioDeleteBtn = vg.findViewById(R.id.audio_delete_btn);
    audioLength = vg.findViewById(R.id.audio_length);

    sendReportBtn = vg.findViewById(R.id.send_report_btn);
    userName = vg.findViewById(R.id.username);
    emailAddress = vg.findViewById(R.id.email);
    phoneNumber = vg.findViewById(R.id.phone_number);

    sendingView = vg.findViewById(R.id.sending_view);

    mediaContentPreview = vg.findViewById(R.id.media_content_preview);
    mediaPicturePreview = vg.findViewById(R.id.picture_content_preview);
    mediaVideoPreview = vg.findViewById(R.id.exo_view);
    mediaContentClose = vg.findViewById(R.id.media_content_close);

    prevTitle = vg.findViewById(R.id.prev_title);
    prevContactLabel = vg.findViewById(R.id.prev_contact_label);
    sendingMessage = vg.findViewById(R.id.sending_message);

    sendingMessage.setText(StringsManager.getInstance().getString(R.string.an_report_delivery_in_progress));

    // This view receives the TextureView surface callbacks; onSurfaceTextureDestroyed closes the
    // camera when the preview surface goes away.
    textureView.setSurfaceTextureListener(this);
    // Marks the camera button as active right away; cameraBtn.performClick at the end repeats this
    // and also opens the camera panel.
    setActiveControl(cameraBtn);

    // album/photos recycler
    gridLayoutManager = new GridLayoutManager(getContext(), 2);
    photosRecycler.setLayoutManager(gridLayoutManager);

    deviceGalleryBtn = vg.findViewById(R.id.gallery_view);
    foldersBtn = vg.findViewById(R.id.folders_view);

    backBtn = vg.findViewById(R.id.back_btn);
    folderName = vg.findViewById(R.id.album_name);

    // change photos layout manager to 3 columns so we can achieve 3x3 matrix layout
    photosLayoutManager = new GridLayoutManager(getContext(), 3);
    // The three-column manager is set last, so it is the one the recycler uses. The toggle and
    // album handlers change only its span lookup.
    photosRecycler.setLayoutManager(photosLayoutManager);
    // Both adapters wrap the shared photos and mAlbumsList lists, which stay empty until
    // openGallery fills them.
    devicePhotoAdapter = new DevicePhotoAdapter(getContext(), photos);
    deviceFolderAdapter = new DeviceFolderAdapter(mAlbumsList);
    photosRecycler.setAdapter(devicePhotoAdapter);


    // add on click listeners
    setClickListeners();

    // subscribe for photos updates
    initPhotoPipeline();

    // Initialised here, before any click can reach sendReport through
    // ReportsManager.getInstance().
    ReportsManager.initialize(vg.getContext());

    // Picker taps arrive as plain objects. An Image becomes the attachment, an Album opens its
    // photo grid, and any other type is ignored.
    photoBus = PhotoPickerBus.getInstance().observe()
        .subscribe(new Action1<Object>() {
          @Override
          public void call(Object o) {
            if (o instanceof Image) {
              selectImage((Image) o);
            } else if (o instanceof Album) {
              openAlbum((Album) o);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
    setClickListeners();
    setStrings();

    // Finishes actions that were waiting on a permission dialog. The action for the matching
    // request code runs only if every requested permission was granted.
    permissionSubscription = UserPermissionsBus.getInstance().observe()
        .subscribe(new Action1<UserPermission>() {
          @Override
          public void call(UserPermission p) {
            Log.d(TAG, "permissionSubscription " + p);
            // An empty permissions array is ignored; Android reports a request that was
            // interrupted before the user answered in this way.
            if (p.getPermissions() == null || p.getPermissions().length == 0) {
              return;
            }
            int[] results = p.getGrantResults();
            boolean success = true;
            // Every result must be granted. For results {GRANTED, DENIED}, success becomes false
            // at the second entry and stays false, so nothing is opened.
            for (int result : results) {
              success = result == PackageManager.PERMISSION_GRANTED && success;
            }
            if (!success) {
              return;
            }

            switch (p.requestCode) {
              case REQUEST_CAMERA:
                // The camera request also asks for RECORD_AUDIO. This path always opens the back
                // camera.
                openCamera(CameraUtil.getBackCameraId());
                break;
              case REQUEST_GALLERY:
                openGallery();
                break;
              case REQUEST_AUDIO:
                startRecording();
                break;
              default:
                break;
            }

          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
    // Player for video attachments in the full-size media preview; clean releases it.
    videoPlayer = new SingleVideoPlayer(getContext(), mediaVideoPreview);
    // Runs the camera button's handler, so the screen opens on the camera panel and the camera
    // permission check starts.
    cameraBtn.performClick();

    return vg;
  }

  @Override
  public String getTitle() {
    return StringsManager.getInstance().getString(R.string.an_radio_reporter);
  }

  /**
   * All labels and hints come from StringsManager rather than the layout. Each toggle gets the
   * same text for both states, so its label does not change when it is checked.
   */
  private void setStrings() {
    userName.setHint(StringsManager.getInstance().getString(R.string.an_name));
    emailAddress.setHint(StringsManager.getInstance().getString(R.string.an_email));
    phoneNumber.setHint(StringsManager.getInstance().getString(R.string.an_phone_number));

    prevTitle.setText(StringsManager.getInstance().getString(R.string.an_news_ready));
    prevContactLabel.setText(StringsManager.getInstance().getString(R.string.an_provide_contact_details));

    deviceGalleryBtn.setTextOff(StringsManager.getInstance().getString(R.string.an_gallery));
    deviceGalleryBtn.setTextOn(StringsManager.getInstance().getString(R.string.an_gallery));
    foldersBtn.setTextOff(StringsManager.getInstance().getString(R.string.an_device_folders));
    foldersBtn.setTextOn(StringsManager.getInstance().getString(R.string.an_device_folders));
    userMessage.setHint(StringsManager.getInstance().getString(R.string.an_write_message));
  }

  /**
   * Wires every control. The screen buttons go through switchScreen, the toggles swap the
   * recycler's adapter, and the shoot, record and send buttons drive capture, the audio state
   * machine and submission.
   */
  private void setClickListeners() {
    cameraBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setActiveControl(view);
        switchScreen(Screen.CAMERA);
      }
    });
    videoBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setActiveControl(view);
        switchScreen(Screen.VIDEO);
        // Resets the camera timer label, which otherwise still shows the last count from an
        // earlier recording, since stopTimer leaves the text unchanged.
        cameraTimer.setText(TimeUtil.formatTime(0));
      }
    });
    audioBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setActiveControl(view);
        switchScreen(Screen.AUDIO);
      }
    });
    galleryBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setActiveControl(view);
        switchScreen(Screen.GALLERY);
      }
    });
    deviceGalleryBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The two toggles work as a pair: a click checks one and unchecks the other, then sets the
        // matching adapter and its span lookup on the shared three-column manager so cells are
        // sized for that adapter.
        deviceGalleryBtn.setChecked(true);
        foldersBtn.setChecked(false);
        photosRecycler.setAdapter(devicePhotoAdapter);
        photosLayoutManager.setSpanSizeLookup(devicePhotoAdapter.getSpanSizeLookup());
      }
    });
    foldersBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        foldersBtn.setChecked(true);
        deviceGalleryBtn.setChecked(false);
        photosRecycler.setAdapter(deviceFolderAdapter);
        photosLayoutManager.setSpanSizeLookup(deviceFolderAdapter.getSpanSizeLookup());
      }
    });
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Leaves an opened album. It hides the album header, shows the toggles again and clicks
        // the folders toggle so the folder list comes back.
        backBtn.setVisibility(View.GONE);
        folderName.setVisibility(View.GONE);
        deviceGalleryBtn.setVisibility(View.VISIBLE);
        foldersBtn.setVisibility(View.VISIBLE);
        foldersBtn.performClick();
      }
    });
    cameraShootBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Does nothing until the camera is open, because both the picture request and video
        // recording need it.
        if (!checkCamera()) {
          return;
        }
        if (cameraMode == MODE_PICTURE) {
          // Still capture. The resulting RxCameraData goes to processPhoto, which decodes it off
          // the main thread; the empty Func passed here does nothing. The current flashState is
          // passed with the request.
          camera.request().takePictureRequest(true, new Func() {
                @Override
                public void call() {

                }
              }, 2000,
              2000, flashState)
              .subscribe(new Action1<RxCameraData>() {
                           @Override
                           public void call(RxCameraData rxCameraData) {
                             processPhoto(rxCameraData);
                           }
                         },
                  new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                      throwable.printStackTrace();
                    }
                  });
        } else {
          // In video mode the same button toggles recording. The first press starts recording and
          // the timer. The second press stops it, wraps the returned file path as a Video
          // attachment, loads a preview frame and stops the timer.
          if (!camera.isRecording()) {
            camera.startVideoRecording();
            startTimer();
          } else {
            String path = camera.stopVideoRecording();
            reportAttachment = new ReportAttachment(ReportAttachment.Type.Video, Uri.parse(path));
            setContentPreviewAsFrame(reportAttachment);
            stopTimer();
          }
        }

      }
    });

    cameraSwitchBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchCamera();
      }
    });

    flashBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cycles the flash through auto, on, off and back to auto, updating the icon each time;
        // any unknown value resets to auto. The next takePictureRequest uses the new value.
        switch (flashState) {
          case "auto":
            flashState = "on";
            flashBtn.setImageResource(R.drawable.ic_flash_on_48dp);
            break;
          case "on":
            flashState = "off";
            flashBtn.setImageResource(R.drawable.ic_flash_off_48dp);
            break;
          case "off":
            flashBtn.setImageResource(R.drawable.ic_flash_auto_48dp);
            flashState = "auto";
            break;
          default:
            flashBtn.setImageResource(R.drawable.ic_flash_auto_48dp);
            flashState = "auto";
            break;
        }
      }
    });

    audioRecordBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Advances the audio state machine. On a fresh screen with permission already granted, a
        // click moves PREPARED to RECORDING. The next click moves it to RECORDED, shows the delete
        // button and total length, and turns the button into play.
        switch (recorderState) {
          case PREPARED:
            checkAudioPermissions();
            audioRecordBtn.setImageResource(R.drawable.an_audio_stop);
            break;
          case RECORDING:
            stopRecording();
            audioRecordBtn.setImageResource(R.drawable.an_record_play);
            audioLength.setVisibility(View.VISIBLE);
            audioDeleteBtn.setVisibility(View.VISIBLE);
            // Replaces the text stopRecording just set with a separator before the length, which
            // is taken from the last timer tick. For example, a recording stopped after tick 12
            // shows the formatted value of 12.
            audioLength.setText(" / " + TimeUtil.formatTime(recLength));
            audioTimer.setText(TimeUtil.formatTime(0));
            break;
          case RECORDED:
            startPlaying();
            audioRecordBtn.setImageResource(R.drawable.an_audio_stop);
            break;
          case PLAYING:
            stopPlaying();
            audioRecordBtn.setImageResource(R.drawable.an_record_play);
            break;
          case PAUSED:
            resumePlaying();
            audioRecordBtn.setImageResource(R.drawable.an_audio_stop);
            break;

        }
      }
    });

    audioDeleteBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Discards the recording and any player, clears the thumbnail and puts the panel back in
        // its starting state, so the next click records again.
        cancelRecording();
        recorderState = RecorderState.PREPARED;
        audioTimer.setText(TimeUtil.formatTime(0));
        audioDeleteBtn.setVisibility(View.GONE);
        audioLength.setVisibility(View.GONE);
        audioRecordBtn.setImageResource(R.drawable.an_audio_record);
        recorderState = RecorderState.PREPARED;
      }
    });

    sendBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the preview overlay and copies the current thumbnail and message text into it.
        // From then on prevText, not userMessage, is the message sent with the report.
        inPreviewScreen = true;
        newsPreview.setVisibility(View.VISIBLE);
        prevContent.setImageDrawable(contentPreview.getDrawable());
        prevText.setText(userMessage.getText());

      }
    });

    sendReportBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The report is refused only when there is no attachment and every text field, including
        // the previewed message, is blank after trimming. A field of only spaces counts as blank,
        // and any one filled field lets the report through.
        if (isReportIncomplete()) {
          Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_report_delivery_incomplete), Toast.LENGTH_SHORT).show();
          return;
        }
        sendingView.setVisibility(View.VISIBLE);
        // Images are MediaStore content URIs, so getPathFromMediaUri resolves them to a file path.
        // Video and audio attachments were built from file paths, so their URI path is the file
        // path itself. With no attachment the path stays null.
        String pathFromMediaUri = null;
        if (reportAttachment != null) {
          if (reportAttachment.getType() == ReportAttachment.Type.Image) {
            pathFromMediaUri = getPathFromMediaUri(reportAttachment.getUri());
          } else {
            pathFromMediaUri = reportAttachment.getUri().getPath();
          }
        }
        // On success the sending overlay is hidden and the screen is closed with goBack. On error
        // only the overlay is hidden and a toast shown, so the entered data stays for another try.
        ReportsManager.getInstance()
            .sendReport(getStationId(), userName.getText().toString(), phoneNumber.getText().toString(), emailAddress.getText().toString(), prevText.getText().toString(), pathFromMediaUri)
            .subscribe(new Action1() {
              @Override
              public void call(Object o) {
                Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_report_delivery_success), Toast.LENGTH_SHORT).show();
                sendingView.setVisibility(View.GONE);
                goBack();
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                sendingView.setVisibility(View.GONE);
                Toast.makeText(getContext(), StringsManager.getInstance().getString(R.string.an_report_delivery_error), Toast.LENGTH_SHORT).show();
              }
            });
      }
    });

    // Tapping the thumbnail opens the attachment full size; an audio attachment switches to the
    // audio panel instead.
    contentPreview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showMediaPreview(reportAttachment);
      }
    });

    mediaContentClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing the full-size preview stops video playback and clears the picture, so nothing
        // keeps playing or holds the bitmap while hidden.
        videoPlayer.stop();
        mediaContentPreview.setVisibility(View.GONE);
        mediaPicturePreview.setImageBitmap(null);
        mediaPicturePreview.setVisibility(View.GONE);
        mediaVideoPreview.setVisibility(View.GONE);
      }
    });
  }

  private boolean isReportIncomplete() {
    return reportAttachment == null
        && userName.getText().toString().trim().isEmpty()
        && phoneNumber.getText().toString().trim().isEmpty()
        && emailAddress.getText().toString().trim().isEmpty()
        && prevText.getText().toString().trim().isEmpty();
  }

  /**
   * Wraps the camera data in a one-item Observable. Decoding the JPEG bytes and applying the
   * camera's rotation matrix run on an io thread, and the rotated bitmap is then posted to
   * savePhotoTask on the main thread.
   */
  private void processPhoto(final RxCameraData rxCameraData) {
    Observable.create(new Observable.OnSubscribe<RxCameraData>() {
          @Override
          public void call(Subscriber<? super RxCameraData> subscriber) {
            subscriber.onNext(rxCameraData);
          }
        })
        .map(new Func1<RxCameraData, Bitmap>() {
          @Override
          public Bitmap call(RxCameraData rxCameraData) {
            //transfer bytes to bitmap
            Bitmap bitmap = BitmapFactory.decodeByteArray(rxCameraData.cameraData, 0,
                rxCameraData.cameraData.length);
            //rotate the bitmap if camera have an angle or back/front state
            Bitmap adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), rxCameraData.rotateMatrix, false);
            bitmap.recycle();
            return adjustedBitmap;
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Bitmap>() {
          @Override
          public void call(Bitmap bitmap) {
            savePhotoTask.post(bitmap);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
  }

  // Subscribe for photo capture
  private void initPhotoPipeline() {
    // Subscribes once, from generateView, to the savePhotoTask bus. Because observeOn comes before
    // map, each bitmap is compressed and written on the main thread.
    fileSubscription = savePhotoTask.observe()
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Func1<Bitmap, Image>() {
          @Override
          public Image call(Bitmap bitmap) {
            Image image = new Image();
            File folder = null;
            // The output folder is created only when the app may write external storage.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

              folder = new File(Environment.getExternalStorageDirectory(), "AudioNow");
              folder.mkdirs();
            }
            // The file name is "an_" followed by the current time in milliseconds and ".jpg".
            String fileName = "an_" + Calendar.getInstance().getTime().getTime() + ".jpg";
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, fileName);
            // The bucket id and name group the new image with the others in that folder, and DATA
            // gives MediaStore the file path. insert returns the content URI that the JPEG bytes
            // are then written to.
            values.put(MediaStore.Images.ImageColumns.BUCKET_ID, folder.getAbsolutePath().hashCode());
            values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "AudioNow");
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "AudioNow Picture");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.MediaColumns.DATA, folder.getAbsolutePath() + "/" + fileName);
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try {
              OutputStream outStream = getContext().getContentResolver().openOutputStream(uri);

              // Writes the image as JPEG at quality 70. The bitmap is recycled after writing, so
              // it must not be used again. If any step fails, the exception is logged and the
              // Image is returned without a URI.
              bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
              outStream.close();
              bitmap.recycle();
              Log.d(TAG, "file saved to=" + uri);
              image.setUri(uri);
            } catch (Exception e) {
              e.printStackTrace();
            }
            return image;
          }
        }).subscribe(new Action1<Image>() {
          @Override
          public void call(Image s) {
            // The saved image becomes the attachment, and its thumbnail loads from the new URI.
            savedImage = s;
            reportAttachment = new ReportAttachment(ReportAttachment.Type.Image, s.getUri());
            setContentPreview(reportAttachment);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
  }

  /**
   * Closes the open camera and opens the other one: the back camera switches to the front, and any
   * other camera switches to the back. The icon shows the camera being opened, and openCamera
   * hides the flash button for the front camera.
   */
  private void switchCamera() {
    if (!checkCamera()) {
      return;
    }

    int currentCameraId = camera.getConfig().currentCameraId;
    if (camera != null) {
      camera.closeCamera();
    }
    int nextCameraId;
    if (currentCameraId == CameraUtil.getBackCameraId()) {
      nextCameraId = CameraUtil.getFrontCameraId();
    } else {
      nextCameraId = CameraUtil.getBackCameraId();
    }
    if (nextCameraId == CameraUtil.getFrontCameraId()) {
      cameraSwitchBtn.setImageResource(R.drawable.ic_camera_front_48dp);
    } else {
      cameraSwitchBtn.setImageResource(R.drawable.ic_camera_rear_48dp);
    }
    openCamera(nextCameraId);
  }

  /**
   * Tints every child of controlButtons with the inactive colour, then the given view with the
   * active colour. Each child is cast to ImageView, so the container must hold only ImageViews.
   */
  private void setActiveControl(View activeView) {
    for (int i = 0; i < controlButtons.getChildCount(); i++) {
      ((ImageView) controlButtons.getChildAt(i)).setColorFilter(getContext().getResources().getColor(R.color.an_reporter_inactive_color));
    }
    if (activeView instanceof ImageView) {
      ((ImageView) activeView).setColorFilter(getContext().getResources().getColor(R.color.an_reporter_active_color));
    }
  }

  /**
   * Returns at once when the requested camera is already open, so repeated camera or video clicks
   * do not reopen it.
   */
  private void openCamera(final int cameraId) {
    if (camera != null) {
      if (camera.isOpenCamera() && cameraId == camera.getConfig().currentCameraId) {
        return;
      }
    }

    // Folder for recorded videos, only when storage may be written
    File folder = null;
    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

      folder = new File(Environment.getExternalStorageDirectory(), "AudioNow");
      folder.mkdirs();

    }

    RxCameraConfigChooser chooser = RxCameraConfigChooser.obtain();

    // The front camera hides the flash button and the back camera shows it.
    if (cameraId == CameraUtil.getFrontCameraId()) {
      chooser.useFrontCamera();
      flashBtn.setVisibility(View.GONE);
    } else {
      flashBtn.setVisibility(View.VISIBLE);
      chooser.useBackCamera();
    }
    // Asks for autofocus, video recording into folder, a 30 fps preview and a preferred 1280x720
    // preview size. The size actually used is read back later with getFinalPreviewSize.
    // setSurfaceListener(this) routes surface events to onSurfaceAvailable.
    RxCameraConfig config = chooser.setAutoFocus(true)
        .allowVideoRecording(true)
        .setPreferPreviewFrameRate(30, 30)
        .setPreferPreviewSize(new Point(1280, 720), false)
        .setHandleSurfaceEvent(true)
        .setVideoRecorginDir(folder)
        .setSurfaceListener(this)
        .get();
    Log.d(TAG, "config: " + config);


    //open camera
    RxCamera.open(getContext(), config).flatMap(new Func1<RxCamera, Observable<RxCamera>>() {
      @Override
      public Observable<RxCamera> call(RxCamera rxCamera) {
        Log.d(TAG, "isopen: " + rxCamera.isOpenCamera() + ", thread: " + Thread.currentThread());
        // Stores the camera as soon as the device opens, before the texture is bound and the
        // preview starts, so checkCamera already passes during those steps. The field is set again
        // when the whole chain emits on the main thread.
        camera = rxCamera;
        return rxCamera.bindTexture(textureView);
      }
    }).flatMap(new Func1<RxCamera, Observable<RxCamera>>() {
      @Override
      public Observable<RxCamera> call(RxCamera rxCamera) {
        Log.d(TAG, "isbindsurface: " + rxCamera.isBindSurface() + ", thread: " + Thread.currentThread());
        return rxCamera.startPreview();
      }
    }).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<RxCamera>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            Log.d(TAG, "open camera error: " + e.getMessage());
          }

          @Override
          public void onNext(RxCamera rxCamera) {
            camera = rxCamera;
            Log.d(TAG, "open camera success: " + camera);
            // The final preview size is passed swapped, with y as the width and x as the height;
            // updateTextureMatrix shows a worked example.
            updateTextureMatrix(camera.getFinalPreviewSize().y, camera.getFinalPreviewSize().x);
          }
        });

    // Tap to focus. On ACTION_DOWN the touch point is mapped to a camera area of size 100 around
    // it with weight 1000, and focus and metering run on that area. zip waits for both before
    // logging once. Returning false leaves the touch unconsumed.
    textureView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        if (!checkCamera()) {
          return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

          final float x, y;
          x = event.getX();
          y = event.getY();

          final Rect area = CameraUtil.transferCameraAreaFromOuterSize(
              new Point((int) x, (int) y),
              new Point(textureView.getWidth(), textureView.getHeight()),
              100);

          final List<Camera.Area> areas = Collections.singletonList(
              new Camera.Area(area, 1000)
          );

          Observable.zip(camera.action().areaFocusAction(areas),
              camera.action().areaMeterAction(areas),
              new Func2<RxCamera, RxCamera, Object>() {
                @Override
                public Object call(RxCamera rxCamera, RxCamera rxCamera2) {
                  return rxCamera;
                }
              })
              .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                              Log.d(TAG, "area focus and metering failed: " + e.getMessage());
                            }

                            @Override
                            public void onNext(Object o) {
                              Log.d(TAG, String.format("area focus and metering success, x: %s, y: %s, area: %s",
                                  x, y, area.toShortString()));
                            }
                          });
        }
        return false;
      }
    });

  }

  /**
   * True only when a camera object exists and reports itself open. Every camera action from the UI
   * checks this first.
   */
  private boolean checkCamera() {
    return camera != null && camera.isOpenCamera();
  }

  /**
   * Scales the preview vertically so the camera's aspect ratio fits the view's, leaving x at 1 and
   * scaling about the top-left corner. Example: a 1280x720 preview passed as width 720 and height
   * 1280, in a 1080x1600 view, gives sy = (1280/720)/(1600/1080) = 1.778/1.481 = 1.2, so the image
   * is drawn 20% taller.
   */
  private void updateTextureMatrix(int cameraWidth, int cameraHeight) {
    int viewWidth = textureView.getWidth();
    int viewHeight = textureView.getHeight();
    float sx = 1, sy = 1;

    sy = (((float) cameraHeight) / cameraWidth) / (((float) viewHeight) / viewWidth);

    Matrix matrix = new Matrix();
    matrix.setScale(sx, sy);
    textureView.setTransform(matrix);
  }


  // Handles opening gallery in another thread
  private void openGallery() {
    // Once imageCursor has been assigned it stays non-null after it is closed, so later calls
    // return here at once and the gallery lists are built only on the first successful load.
    if (imageCursor != null) {
      return;
    }
    // Shows a cube-grid loading indicator in the loading colour until the final subscriber hides
    // it.
    loadingView.setVisibility(View.VISIBLE);
    CubeGrid cubeGrid = new CubeGrid();
    spinKitView.setIndeterminateDrawable(cubeGrid);
    spinKitView.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));
    // Emits the joined cursor once. doOnNext walks it on the io thread, so the lists are filled
    // off the main thread and the adapters are notified afterwards on the main thread.
    Observable.create(new Observable.OnSubscribe() {
      @Override
      public void call(Object o) {
        ((Subscriber) o).onNext(loadThumbs());
      }
    }).doOnNext(new Action1() {
      @Override
      public void call(Object o) {
        try {
          imageCursor = (Cursor) o;
          List<String> ids = new ArrayList<>();
          mAlbumsList.clear();

          // Each row becomes an Image with a content URI built from its id, plus a thumbnail URI
          // when the joined thumb id is positive. Rows without a thumbnail hold null in that
          // column, which MatrixCursor.getInt reads as 0.
          while (imageCursor.moveToNext()) {
            Image image = new Image();
            Album album = new Album();
            final int idColumn = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            image.setId(imageCursor.getInt(idColumn));
            image.setUri(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + image.getId()));
            final int thumbIdColumn = imageCursor.getColumnIndexOrThrow(THUMB_ID);
            int thumbId = imageCursor.getInt(thumbIdColumn);
            if (thumbId > 0) {
              image.setThumbId(thumbId);
              image.setThumbUri(Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "" + image.getThumbId()));
            }
            photos.add(image);
            // Albums are grouped by bucket id, with ids as an index list parallel to mAlbumsList.
            // The first row of a bucket creates the album with that row's id as its cover, and
            // later rows reuse it and raise its count. For bucket ids A, B, A the list holds two
            // albums, and A ends with two images.
            int columnIndexBucketId = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            album.setId(imageCursor.getString(columnIndexBucketId));
            if (!ids.contains(album.getId())) {
              int columnIndexAlbumName = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
              album.setName(imageCursor.getString(columnIndexAlbumName));
              album.setCoverId(imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID)));
              mAlbumsList.add(album);
              ids.add(album.getId());
            } else {
              album = mAlbumsList.get(ids.indexOf(album.getId()));
              album.setCount(album.getCount() + 1);
            }
            album.getImages().add(image);
            image.setAlbum(album);
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // The cursor is closed even when a row fails; rows read before the failure stay in the
          // lists.
          if (imageCursor != null && !imageCursor.isClosed()) {
            imageCursor.close();
          }
        }
      }
    }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1() {
          @Override
          public void call(Object o) {
            devicePhotoAdapter.notifyDataSetChanged();
            deviceFolderAdapter.notifyDataSetChanged();
            loadingView.setVisibility(View.GONE);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
  }

  /**
   * Both queries sort by their key multiplied by -1, which orders each by descending image id. The
   * two cursors then share one order, and the joiner walks them in step.
   */
  private Cursor loadThumbs() {
    // Joins thumbnails with images, so each image row carries its thumbnail id when one exists
    long start = System.currentTimeMillis();
    Cursor cursorThumbnails = getContext().getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, "(" + MediaStore.Images.Thumbnails.IMAGE_ID + "*(-1))");
    Log.d(TAG, "cursorThumbnails=" + (System.currentTimeMillis() - start));
    start = System.currentTimeMillis();
    Cursor cursorImages = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "(" + MediaStore.Images.Media._ID + "*(-1))");
    Log.d(TAG, "cursorImages=" + (System.currentTimeMillis() - start));

    // Result columns are image id, thumbnail id, display name, bucket id, bucket name, width and
    // height; openGallery reads them by name.
    MatrixCursor extras = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, THUMB_ID, MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});

    CursorJoiner joiner = new CursorJoiner(
        cursorThumbnails, new String[]{MediaStore.Images.Thumbnails.IMAGE_ID},
        cursorImages, new String[]{MediaStore.Images.Media._ID}
    );
    try {
      for (CursorJoiner.Result joinerResult : joiner) {
        switch (joinerResult) {
          // LEFT rows are thumbnails whose image is not in the image query, and they are skipped.
          // RIGHT rows are images with no thumbnail, added with a null thumb id. BOTH rows also
          // carry the thumbnail's own _ID.
          case LEFT:
            // handle case where a row in cursorA is unique
            break;
          case RIGHT:
            extras.addRow(new Object[]{
                cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media._ID)),
                null,
                cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)),
                cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)),
                cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                cursorImages.getInt(cursorImages.getColumnIndex(MediaStore.Images.Media.WIDTH)),
                cursorImages.getInt(cursorImages.getColumnIndex(MediaStore.Images.Media.HEIGHT))
            });
            // handle case where a row in cursorB is unique
            break;
          case BOTH:
            // handle case where a row with the same key is in both cursors
            String thumb_ID = cursorThumbnails.getString(cursorThumbnails.getColumnIndex(MediaStore.Images.Thumbnails._ID));

            extras.addRow(new Object[]{
                cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media._ID)),
                thumb_ID,
                cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)),
                cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)),
                cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)),
                cursorImages.getInt(cursorImages.getColumnIndex(MediaStore.Images.Media.WIDTH)),
                cursorImages.getInt(cursorImages.getColumnIndex(MediaStore.Images.Media.HEIGHT))
            });
            break;
        }
      }
    } catch (Exception e) {
      Log.e("myapp", "JOIN FAILED: " + e);
    }
    // Reached even when the join throws, because the exception is caught and logged. The rows
    // added before the failure are still returned.
    cursorThumbnails.close();
    cursorImages.close();
    return extras;
  }

  // Checks current permissions state, handles permissions granting or opening camera
  private void checkCameraPermissions() {
    // Records CAMERA first; switchScreen overwrites it with the real target afterwards, so VIDEO
    // still ends as VIDEO. The camera opens only with both camera and write permission. Otherwise
    // camera, audio and write permissions are requested together, and the permission subscription
    // opens the back camera once all are granted.
    currentScreen = Screen.CAMERA;
    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      openCamera(CameraUtil.getBackCameraId());
    } else {
      ActivityCompat.requestPermissions(getContext(),
          new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
              Manifest.permission.WRITE_EXTERNAL_STORAGE},
          REQUEST_CAMERA);
    }
  }

  // Checks current permissions state, handles permissions granting or opening gallery
  private void checkGalleryPermissions() {
    // The gallery needs only read access. When it is granted later, the permission subscription
    // calls openGallery.
    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      openGallery();
    } else {
      ActivityCompat.requestPermissions(getContext(),
          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
          REQUEST_GALLERY);
    }
  }

  // Checks current permissions state, handles permissions granting or start recording
  private void checkAudioPermissions() {
    // When permission has to be requested, recording starts from the permission subscription once
    // it is granted.
    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
      startRecording();
    } else {
      ActivityCompat.requestPermissions(getContext(),
          new String[]{Manifest.permission.RECORD_AUDIO},
          REQUEST_AUDIO);
    }
  }

  // Handles image selection
  private void selectImage(Image image) {
    // A picked gallery image replaces any earlier attachment of any type.
    reportAttachment = new ReportAttachment(ReportAttachment.Type.Image, image.getUri());
    setContentPreview(reportAttachment);
  }

  // Handles opening Album
  private void openAlbum(Album album) {
    // Opens an album in place: a new adapter over the album's own image list replaces the
    // recycler's adapter, and the toggles are hidden in favour of a back button and the album
    // name.
    folderAdapter = new DevicePhotoAdapter(getContext(), album.getImages());
    photosRecycler.setAdapter(folderAdapter);
    photosLayoutManager.setSpanSizeLookup(folderAdapter.getSpanSizeLookup());
    backBtn.setVisibility(View.VISIBLE);
    folderName.setVisibility(View.VISIBLE);
    folderName.setText(album.getName());
    deviceGalleryBtn.setVisibility(View.GONE);
    foldersBtn.setVisibility(View.GONE);
  }

  // Cleans subscriptions, adapters and closes camera connection
  @Override
  public void clean() {
    // Detaches and drops the adapters, closes the camera, stops the timer, and releases the
    // recorder and both players. It then unsubscribes the three subscriptions created in
    // generateView before calling super.clean(), so generateView must have run first.
    photosRecycler.setAdapter(null);
    deviceFolderAdapter = null;
    devicePhotoAdapter = null;
    folderAdapter = null;
    if (camera != null) {
      camera.closeCamera();
    }
    if (timerSubscription != null) {
      timerSubscription.unsubscribe();
    }
    if (mediaRecorder != null) {
      mediaRecorder.release();
      mediaRecorder = null;
    }
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    videoPlayer.release();
    fileSubscription.unsubscribe();
    permissionSubscription.unsubscribe();
    photoBus.unsubscribe();
    super.clean();
  }

  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
    // Losing the surface closes the camera and clears the field, so checkCamera fails until
    // openCamera runs again. Returning true lets TextureView release the surface texture.
    if (camera != null) {
      camera.closeCamera();
    }
    camera = null;

    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }

  @Override
  public void onSurfaceAvailable() {
    Log.d(TAG, "onSurfaceAvailable");
    // RxCamera reports its surface is ready, and the preview is rescaled using the final preview
    // size, again passed swapped.
    updateTextureMatrix(camera.getFinalPreviewSize().y, camera.getFinalPreviewSize().x);
  }

  @Override
  public void onSurfaceDestroy() {

  }


  /**
   * Restores the capture icon and stops the shared timer if it is running. The timer labels keep
   * their last value.
   */
  private void stopTimer() {
    cameraShootBtn.setImageResource(R.drawable.camera_capture_btn);
    if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
      timerSubscription.unsubscribe();
    }
  }

  private void startTimer() {
    cameraShootBtn.setImageResource(R.drawable.camera_record_btn);
    // Emits 0 at once, then 1, 2 and so on each second, so the value equals the elapsed whole
    // seconds. Video recording, audio recording and audio playback all use this one timer.
    timerSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Long>() {
          @Override
          public void call(Long value) {
            recLength = value;
            cameraTimer.setText(TimeUtil.formatTime(value));
            // While audio is recording, the label shows the tick count. Otherwise, when a player
            // exists, it shows the playback position in whole seconds; for example, 4500 ms
            // becomes 4.
            if (recorderState == RecorderState.RECORDING) {
              audioTimer.setText(TimeUtil.formatTime(value));
            } else if (mediaPlayer != null) {
              audioTimer.setText(TimeUtil.formatTime(mediaPlayer.getCurrentPosition()/1000));
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
  }

  // Delete recorded audio file
  private void deleteRecordedFile() {
    // A null path makes the File constructor throw NullPointerException, which is caught and
    // logged like any other error. The timer label is reset either way.
    try {
      File file = new File(audioFilePath);
      file.delete();
    } catch (Exception e) {
      Log.d(TAG, e.toString());
    }
    audioTimer.setText(TimeUtil.formatTime(0));
  }

  // Resumes playing of recorded audio
  private void resumePlaying() {
    // Continues the paused player from where it stopped. recLength and the label reset, and the
    // restarted timer then shows the player's own position.
    recorderState = RecorderState.PLAYING;
    audioTimer.setText(TimeUtil.formatTime(0));
    recLength = 0;
    mediaPlayer.start();
    startTimer();
  }

  // Start playing of recorded audio
  private void startPlaying() {
    // Plays audioFilePath with a new MediaPlayer. The completion listener releases it and returns
    // to RECORDED, so the next click plays from the start again. If prepare throws IOException, it
    // is only logged.
    recorderState = RecorderState.PLAYING;
    audioTimer.setText(TimeUtil.formatTime(0));
    recLength = 0;
    mediaPlayer = new MediaPlayer();
    try {

      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
          playing = false;
          audioRecordBtn.setImageResource(R.drawable.an_record_play);
          stopTimer();
          mediaPlayer.release();
          mediaPlayer = null;
          recorderState = RecorderState.RECORDED;
        }
      });

      mediaPlayer.setDataSource(audioFilePath);
      mediaPlayer.prepare();
      mediaPlayer.start();
      startTimer();
    } catch (IOException e) {
      Log.e(LOG_TAG, "prepare() failed");
    }
  }

  // Stops playing recorded audio
  private void stopPlaying() {
    // Pauses rather than releases, so resumePlaying can continue with the same player.
    recorderState = RecorderState.PAUSED;
    mediaPlayer.pause();
    stopTimer();
  }

  // Start audio recording
  private void startRecording() {

    // Makes sure the recording folder exists under external storage; mkdir creates only the last
    // level of the path.
    directoryName = Environment.getExternalStorageDirectory().getAbsolutePath() + DIR_NAME;
    try {
      recDir = new File(directoryName);

      if (!recDir.exists()) {
        recDir.mkdir();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    recorderState = RecorderState.RECORDING;
    audioTimer.setText(TimeUtil.formatTime(0));
    recLength = 0;
    // Each recording gets a new name from the fixed prefix, the current milliseconds and a .3gp
    // extension.
    audioFilePath = recDir.getAbsolutePath() + FILE_NAME + System.currentTimeMillis() + ".3gp";


    // The audio source must be set before the output format, and the output format before the
    // encoder, as MediaRecorder's state order requires. prepare and then start begin capture, and
    // the timer counts seconds. If prepare throws, the recorder is released and the state returns
    // to PREPARED.
    mediaRecorder = new MediaRecorder();
    mediaRecorder.setAudioSamplingRate(44100);
    mediaRecorder.setAudioEncodingBitRate(96000);
    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
    mediaRecorder.setOutputFile(audioFilePath);
    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    recording = true;
    try {
      mediaRecorder.prepare();
      mediaRecorder.start();
      startTimer();
    } catch (IOException e) {
      Log.e(LOG_TAG, "prepare() failed");
      mediaRecorder.release();
      mediaRecorder = null;
      recorderState = RecorderState.PREPARED;
    }
  }

  // Stops recording of audio
  private void stopRecording() {
    // Stores the recording as the Audio attachment and stops the timer; recLength still holds the
    // last tick, so the length label shows the recorded seconds. stop and release run only while a
    // recorder exists.
    recorderState = RecorderState.RECORDED;
    reportAttachment = new ReportAttachment(ReportAttachment.Type.Audio, Uri.parse(audioFilePath));
    setContentPreview(reportAttachment);
    stopTimer();
    audioLength.setText(TimeUtil.formatTime(recLength));
    if (null != mediaRecorder) {
      mediaRecorder.stop();
      mediaRecorder.release();
      mediaRecorder = null;
    }
  }

  // Cancels recording of audio
  private void cancelRecording() {

    // Releases the recorder and player without stopping them first, deletes the file when the
    // recording flag is set, and clears the thumbnail.
    if (null != mediaRecorder) {
      mediaRecorder.release();
      mediaRecorder = null;
    }

    if (null != mediaPlayer) {
      mediaPlayer.release();
      mediaPlayer = null;
    }

    if (recording) {
      deleteRecordedFile();
    }
    setContentPreview(null);
  }

  // Loads frame from video
  private void setContentPreviewAsFrame(ReportAttachment attachment) {
    // A null attachment clears the thumbnail; otherwise Glide loads the attachment URI as a bitmap
    // into it.
    if (attachment == null) {
      contentPreview.setImageBitmap(null);
      return;
    }
      GlideApp.with(getContext())
          .asBitmap()
          .fitCenter()
          .centerCrop()
          .load(attachment.getUri())
          .into(contentPreview);
}

  /**
   * A null attachment clears the thumbnail; otherwise GlideManager's request for the attachment
   * URI loads into it.
   */
  private void setContentPreview(ReportAttachment attachment) {
    if (attachment == null) {
      contentPreview.setImageBitmap(null);
      return;
    }
    GlideManager.getGlide(getContext(), attachment.getUri()).into(contentPreview);
  }

  // Handles switching between screens
  private void switchScreen(Screen nextScreen) {
    // Does nothing when asked for the current screen. Otherwise it hides every panel, shows the
    // chosen one and sets the camera mode the shoot button reads. The camera screens start the
    // permission check that opens the camera, while audio and gallery close it. PREVIEW has no
    // case, so it only hides the panels.
    if (nextScreen == currentScreen) {
      return;
    }

    galleryPreview.setVisibility(View.GONE);
    audioPreview.setVisibility(View.GONE);
    cameraPreview.setVisibility(View.GONE);
    cameraTimer.setVisibility(View.GONE);

    cameraPreview.setVisibility(View.GONE);
    cameraTimer.setVisibility(View.GONE);

    switch (nextScreen) {
      case CAMERA: {
        cameraMode = MODE_PICTURE;
        cameraPreview.setVisibility(View.VISIBLE);
        checkCameraPermissions();
      }
      break;
      case VIDEO: {
        cameraMode = MODE_VIDEO;
        cameraTimer.setVisibility(View.VISIBLE);
        cameraPreview.setVisibility(View.VISIBLE);
        checkCameraPermissions();
      }
      break;
      case AUDIO: {
        audioPreview.setVisibility(View.VISIBLE);
        if (camera != null) {
          camera.closeCamera();
        }
      }
      break;
      case GALLERY: {
        galleryPreview.setVisibility(View.VISIBLE);
        if (camera != null) {
          camera.closeCamera();
        }
        checkGalleryPermissions();
      }
      break;
    }
    currentScreen = nextScreen;
  }

  /**
   * Queries the DATA column of a MediaStore URI and returns the path from the first row. It
   * returns null when the column is missing or the cursor is empty, and closes the cursor before
   * returning.
   */
  public String getPathFromMediaUri(Uri uri) {
    String path = null;
    String[] projection = new String[]{MediaStore.MediaColumns.DATA};
    Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
    if (columnIndex >= 0) {
      // Check if the MediaStore.MediaColumns.DATA column exists
      if (cursor.moveToFirst()) {
        // Check if the first entry exists, and if it does, get the path.
        path = cursor.getString(columnIndex);
      }
    }
    cursor.close();
    return path;
  }

  /**
   * A null attachment is ignored. Video plays full size after any earlier stream is stopped,
   * images load into the picture view, and audio switches to the audio panel instead of opening
   * the overlay.
   */
  private void showMediaPreview(ReportAttachment attachment) {
    if (attachment == null) {
      return;
    }
    Log.d(TAG, "showMediaPreview " + attachment.getType().name());
    switch (attachment.getType()) {
      case Video:
        mediaContentPreview.setVisibility(View.VISIBLE);
        mediaVideoPreview.setVisibility(View.VISIBLE);
        videoPlayer.stop();
        videoPlayer.playStream(attachment.getUri());
        break;
      case Image:
        mediaContentPreview.setVisibility(View.VISIBLE);
        mediaPicturePreview.setVisibility(View.VISIBLE);
        GlideManager.getGlide(getContext(), attachment.getUri()).into(mediaPicturePreview);
        break;
      case Audio:
        switchScreen(Screen.AUDIO);
        break;
    }
  }

  private void closeKeyboard() {
    closeKeyboard(userMessage);
    closeKeyboard(userName);
    closeKeyboard(emailAddress);
    closeKeyboard(phoneNumber);
  }

  /**
   * Only a focused field acts. It clears focus, then asks InputMethodManager to hide the keyboard
   * for that field's window.
   */
  private void closeKeyboard(EditText editText) {
    if (editText.isFocused()) {
      editText.clearFocus();
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
  }

  /**
   * Back first closes the news preview overlay, copies its image back to the thumbnail and
   * consumes the event. Only when no overlay is open is the event passed to the parent.
   */
  @Override
  public boolean onBackPressed() {
    if (inPreviewScreen) {
      inPreviewScreen = false;
      newsPreview.setVisibility(View.GONE);
      contentPreview.setImageDrawable(prevContent.getDrawable());
      return true;
    }
    return super.onBackPressed();
  }
}
