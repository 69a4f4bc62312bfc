/*
 * Records a camera video into a new mp4 under AppConfig.filedir, plays it back on the same surface
 * and uploads it, with options read from the "json" intent extra. In that extra, "time" is the
 * length limit in seconds (default 600), "close" finishes the screen after upload, and the
 * remaining keys go out as form fields. surfaceChanged opens the preview through CameraSelect. The
 * record button toggles between starting a MediaRecorder with a one-second countdown Timer and
 * stopping through VideoRecordStop. The camera, recorder and player are shared fields, and each
 * path nulls them on release, so the other paths can check them for null. Results and errors go to
 * JsAdapterHelper.adapterhandler as AppConfig message codes.
 */
package com.obsalin.media;

import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsalin.R;
import com.obsalin.core.AppConfig;
import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.PrintMessage;
import com.obsalin.net.HttpConnctionHelper;
import com.obsalin.net.NetHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordVideoActivity extends Activity implements SurfaceHolder.Callback , MediaRecorder.OnErrorListener , MediaRecorder.OnInfoListener{
	        private SurfaceView surfaceView;
	        private SurfaceHolder surfaceHolder;
	        private Camera camera;
	        private String file_name;
	        private ImageView recordVideoBtn;
	        private ImageView cameraSwitchBtn;
	        private ImageView  videoUploadBtn;
	        private ImageView videorecordplaybtn;
	        private ProgressBar progressBar;
	        private TextView progressText;
	    	private int maxduration;
	        MediaRecorder recorder;
	        MediaPlayer mediaPlayer;
	        private RelativeLayout surfacePicker;
	        private  int CameraNumber = 0;
	        private Handler handler =new Handler();
	        private Timer timer  = new Timer();
	        JSONObject jsondict;
	        @Override
	        protected void onCreate(Bundle savedInstanceState)
	        {
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.activity_record_video);
	    		try
	    		{
		               // The name comes from the current time, so each opening of the screen
		               // writes a new file, and recording again on the same screen overwrites it.
		               file_name  = AppConfig.filedir+System.currentTimeMillis()+".mp4";
				       // A missing or malformed extra throws here, and the outer catch reports
				       // Video_Record_Error.
				       jsondict = new JSONObject(getIntent().getStringExtra("json"));
	                   surfacePicker = findViewById(R.id.surfacePicker);
	                   DisplayMetrics dm = AppConfig.displayMetrics(this);
			  		   surfaceView = findViewById(R.id.surfaceView);
			  		   
			  		   RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) surfaceView
				                   .getLayoutParams();
				           // The view height is the screen height scaled by 240/320, so a screen
				           // 1920 pixels tall gives a view 1440 pixels tall.
				           rp.height = (int) (dm.heightPixels / 320.0 * 240.0);
				          
			  		   surfaceView.setLayoutParams(rp);
			  			surfaceHolder = surfaceView.getHolder();
			  		    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			  		    // Keeps 320x240, the same as the camera preview size in CameraSelect and
			  		    // the recorder's video size.
			  		    surfaceHolder.setFixedSize(320,240);
				        surfaceHolder.addCallback(this);
			  		    progressBar = findViewById(R.id.vedioRecordProgressBar);
			            progressText = findViewById(R.id.vedioRecordProgressText);
			            videorecordplaybtn = findViewById(R.id.vedioRecordPlayBtn) ;
			            videorecordplaybtn.setOnClickListener(new View.OnClickListener() {
		    			    @Override
		    			    public void onClick(View arg0) {
		    			      try {
		    			    	  // The camera is released because the player draws on the same
		    			    	  // surface. The field stays null until a record click or a camera
		    			    	  // switch opens it again.
		    			    	  if(camera != null){
		      		   	    	  camera.stopPreview();
		            			  camera.release();
		            			  camera = null;
		            		        } 
		    			    videorecordplaybtn.setVisibility(View.GONE);
		    			    mediaPlayer = new MediaPlayer();
		    			    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		    			    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									return false;
								}
							});
		    			    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
								@Override
								public boolean onInfo(MediaPlayer mp, int what, int extra) {
									return false;
								}
							});
		    			    // When playback ends, the player releases itself and the play button
		    			    // comes back.
		    			    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					  			 @Override
					  			 public void onCompletion(MediaPlayer mp) {
					  				videorecordplaybtn.setVisibility(View.VISIBLE);
					  				 mediaPlayer.release();
					  				 mediaPlayer = null;
					  			  }
		    			    });
		    			    mediaPlayer.setDisplay(surfaceHolder);
							// Plays the last recording. If nothing has been recorded yet, this or
							// prepare fails, and the catch releases the player and shows the
							// button again.
							mediaPlayer.setDataSource(file_name);
							mediaPlayer.prepare();
							mediaPlayer.start();
		    			    } catch (Exception e) {
		    			    	HttpConnctionHelper.errorlog("videorecordplaybtn",e);
		    			    	if(mediaPlayer != null){
		    			    		mediaPlayer.release();
		    			    		mediaPlayer = null;
		    			    	}
		    			    	videorecordplaybtn.setVisibility(View.VISIBLE);
		    				}
		    			}
		    		});
			            recordVideoBtn = findViewById(R.id.recordVideoBtn) ;
			            cameraSwitchBtn = findViewById(R.id.CameraSwitchBtn) ;
			            videoUploadBtn = findViewById(R.id.vedioUploadBtn) ;
			            cameraSwitchBtn.setOnClickListener(new View.OnClickListener() {
			  			@Override
			  			public void onClick(View v) {
			  				
			  				CameraSelect(true);
			  			}
			  		    });
			            videoUploadBtn.setOnClickListener(new View.OnClickListener() {
				  			@Override
				  			public void onClick(View v) {
					  			try {
									// Both buttons stay disabled while uploading; a missing
									// network re-enables both, and the completion message
									// re-enables only the record button.
									recordVideoBtn.setEnabled(false);
									videoUploadBtn.setEnabled(false);
									videoUploadBtn.setAlpha(0.2f);
									recordVideoBtn.setAlpha(0.2f);
									jsondict.put("native", true);
									// UpLoadFile reads this path, and the upload thread removes it
									// again before the fields are posted, so each click puts it
									// back.
									jsondict.put("path", file_name);
									AppConfig.Toast(RecordVideoActivity.this, "文件上传中");
									UpLoadFile();
								} catch (JSONException e) {
									HttpConnctionHelper.errorlog("videoUploadBtn",e);
								}
				  				
				  			}
				  		 });
			            recordVideoBtn.setOnClickListener(new View.OnClickListener() {
			  			@Override
			  			public void onClick(View v) {
			  	        try {
			  	        	 
			  	        	// Recording is refused while the recorded clip is playing.
			  	        	if(mediaPlayer != null&&mediaPlayer.isPlaying()){
			  	        		AppConfig.Toast(RecordVideoActivity.this, "请在播放完毕后操作！");
			  	        	 }else{
				  	        	if(camera == null){
					  	          CameraSelect(false);
				            	  }
					  			   videorecordplaybtn.setVisibility(View.GONE);
					  			   recordVideoBtn.setImageResource(R.mipmap.vedio_record_stop);
				  	        	   // A null recorder means this click starts recording; otherwise
				  	        	   // it stops the recording.
				  	        	   if(recorder ==null){
				  	        		   cameraSwitchBtn.setEnabled(false);
				  	        		   videoUploadBtn.setEnabled(false);
				  	        		   videoUploadBtn.setAlpha(0.2f);
				  	        		   cameraSwitchBtn.setAlpha(0.2f);
				  	        	       // The limit is read again at each start because the timer
				  	        	       // counts maxduration down.
				  	        	       maxduration = jsondict.has("time")?jsondict.getInt("time"):600;
							  	       progressBar.setMax(maxduration);
							  		   progressBar.setProgress(maxduration);
							  		   progressText.setText(""+maxduration);
							  		   recorder=new MediaRecorder();
					                   recorder.reset();
					                   // MediaRecorder can use the camera only after it is
					                   // unlocked; the catch locks it again if starting fails.
					                   camera.unlock();
					                   recorder.setCamera(camera);
					                   recorder.setPreviewDisplay(surfaceHolder.getSurface());
					                   // MediaRecorder needs this order: sources, then output
					                   // format, then size, rate and encoders, then the output
					                   // file and prepare, then start. Setting them in a different
					                   // order throws IllegalStateException.
					                   recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
					                   recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
					                   recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					                   // Camera index 1 (the front camera after a switch) is
					                   // tagged 270 degrees, and the back camera 90.
					                   recorder.setOrientationHint(CameraNumber == 1? 270:90);
					                   // Seconds become milliseconds, so a time of 30 gives 30000,
					                   // and onInfo stops the recording when the recorder reaches
					                   // that limit itself.
					                   recorder.setMaxDuration(maxduration*1000);
					                   recorder.setVideoSize(320,240);
							           recorder.setVideoFrameRate(20);
							           recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
							           recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);                 
							           recorder.setOutputFile(file_name);
							           recorder.prepare();
							           recorder.setOnInfoListener(RecordVideoActivity.this);
							           recorder.setOnErrorListener(RecordVideoActivity.this);
							           recorder.start();
							           timer = new Timer();
							           // counts the remaining seconds down and stops the recording at zero
							           timer.schedule(new TimerTask() {
											@Override
											public void run() {
												// This runs on the Timer thread, so the text view is
												// updated through handler, which posts to the UI
												// thread.
												maxduration--;
													progressBar.setProgress(maxduration);
													handler.post(new Runnable() {
														@Override
														public void run() {
															progressText.setText(""+maxduration);
														}
													});
													 // With time 30, the count reaches 0 on the thirtieth
													 // tick. The stop is posted to the UI thread, and
													 // this task and the timer are cancelled.
													 if(maxduration <= 0){	
														handler.post(new Runnable() {
															@Override
															public void run() {
																VideoRecordStop();
															}
														});
													this.cancel();
													timer.cancel();
													}
												}	
											},1000,1000);
				  	        	   }else{
				  	        		     // A second click ends the recording; if stop throws, the
				  	        		     // catch below cleans up.
				  	        		     VideoRecordStop();
				  	        		   }
			  	        	
			  	        } 
			  	        	 
			  	        	} catch(Exception e){
			  	        		 
			  	                 Message message = new Message();
			  	    			 message.what = AppConfig.Video_Record_Error;
			  	    			 JsAdapterHelper.adapterhandler.sendMessage(message);
			  	        		  HttpConnctionHelper.errorlog("onRecordVideoError",e);
			  	        		  // A recorder that failed to start or stop is released, the camera
			  	        		  // taken back and the record button readied, so the next click starts.
			  	        		  if(recorder != null){
			  	        			  recorder.release();
			  	        			  recorder = null;
			  	        			  if(camera != null){
			  	        				  camera.lock();
			  	        			  }
			  	        			  recordVideoBtn.setImageResource(R.mipmap.vedio_record_btn);
			  	        			  cameraSwitchBtn.setEnabled(true);
			  	        			  cameraSwitchBtn.setAlpha(1.0f);
			  	        		  }
			  	        		}
			  			
			  			}
			  		});
			            // The starting state: the countdown shows the full limit, recording and
			            // switching are enabled, and upload stays off until a recording finishes.
			            videorecordplaybtn.setVisibility(View.GONE);
		  				maxduration = jsondict.has("time")?jsondict.getInt("time"):600;
				  	    progressBar.setMax(maxduration);
				  		progressBar.setProgress(maxduration);
				  		progressText.setText(""+maxduration);
						recordVideoBtn.setImageResource(R.mipmap.vedio_record_btn);
						recordVideoBtn.setTag("record");
						recordVideoBtn.setEnabled(true);
						recordVideoBtn.setAlpha(1.0f);
			  		    cameraSwitchBtn.setEnabled(true);
			  		    cameraSwitchBtn.setAlpha(1.0f);
				        videoUploadBtn.setEnabled(false);
				        videoUploadBtn.setAlpha(0.2f);
	    		}catch(Exception e){
	     			Message message = new Message();
				    message.what = AppConfig.Video_Record_Error;
				    JsAdapterHelper.adapterhandler.sendMessage(message);
	    			HttpConnctionHelper.errorlog("RecordVideo",e);
	    			
	    		}
	        }
	       	public void CameraSelect(boolean change ){
	  				try{
		  				 // switching toggles from the back camera to the front one, otherwise the back camera is used
		   	 			 if(change && Camera.getNumberOfCameras() > 1 && CameraNumber == 0){
		   	 				 CameraNumber = 1;
			   	    	  }else{
		   	 				 CameraNumber = 0;
			   	    	  }
		   	    	   // With change true, an open camera is released before the other index is
		   	    	   // opened. Playback may already have released it.
		   	    	   if(change && camera != null){
		   	    	      camera.stopPreview();
		   			      camera.release();
		      			  camera = null;
		   	    	     }
		   	    	  // Without change, an open camera is reused, and only its parameters, display
		   	    	  // and preview are set again.
		   	    	  if(camera == null){
		        		    camera = Camera.open(CameraNumber);
		                	}
		                	Camera.Parameters parameters = camera.getParameters();
		        				// The preview is fixed at 320x240; if the camera rejects the
		        				// parameters, the catch reports Video_Record_Error.
		        				parameters.setPreviewSize(320,240);
		        				camera.setParameters(parameters);
		        				camera.setPreviewDisplay(surfaceHolder);
		        				// Rotates the preview 90 degrees for portrait display.
		        				camera.setDisplayOrientation(90);
		        			    camera.startPreview();
	  				
	  				}catch(Exception e){
	  		   	        Message message = new Message();
	   			        	message.what = AppConfig.Video_Record_Error;
	   					    JsAdapterHelper.adapterhandler.sendMessage(message);
	  					    HttpConnctionHelper.errorlog("CameraSelect",e);
	  			          }
	       	}
	      	 public void VideoRecordStop(){
	   		  // The buttons are reset even when no recorder is running, so a second call, for
	   		  // example from both the timer and onInfo, only touches the UI.
	   		  videorecordplaybtn.setVisibility(View.VISIBLE);
	   		  recordVideoBtn.setImageResource(R.mipmap.vedio_record_reset);
	   		  cameraSwitchBtn.setEnabled(true);
       		  videoUploadBtn.setEnabled(true);
       		  videoUploadBtn.setAlpha(1.0f);
       		  cameraSwitchBtn.setAlpha(1.0f);
	   		  if(recorder !=null){
		   		 // The countdown is cancelled first so no tick runs after the recorder is gone.
		   		 timer.cancel();
				 // stop throws a RuntimeException when no valid data was recorded; the record
				 // button's catch then releases the recorder.
				 recorder.stop();
			     recorder.release();
			     recorder = null;
			     Bundle bundle =new Bundle();
			     // The recorded file's path goes to the adapter under "data".
			     bundle.putString("data",file_name);
			   	 Message message =new Message();
			   	 message.what = AppConfig.Video_Record_Complete;
			     message.setData(bundle);
			     JsAdapterHelper.adapterhandler.sendMessage(message);
		         }
	   	  }
	      @Override
	      public boolean onKeyDown(int key , KeyEvent ev){
		  // The back key stops a running recording as the stop button does, then releases the
		  // camera, before the default handling. Other keys, such as volume, leave both alone.
		  if(key == KeyEvent.KEYCODE_BACK){
			  if(recorder !=null){
				VideoRecordStop();
			  }
			  if(camera !=null){
				camera.release();
				camera = null;
		      }
		  }
		 return super.onKeyDown(key,ev);
	     }
	     /**
	      * With no network, NetHelper shows its notice and the buttons are enabled again.
	      */
	     public void UpLoadFile(){
	 	 if(!NetHelper.isNetworkConnected(RecordVideoActivity.this)){
			recordVideoBtn.setEnabled(true);
			recordVideoBtn.setAlpha(1.0f);
			videoUploadBtn.setEnabled(true);
			videoUploadBtn.setAlpha(1.0f);
    			return;
    		}else{
	         	try{
    	  			if(!jsondict.has("path")){
    	  				AppConfig.Toast(RecordVideoActivity.this, "没有可上传的文件");
    	  			     }else{
    	  			    	File file = new File(jsondict.getString("path"));
    	  	  				    if(file.exists() && file.length() > 0){
    	  	  				    	// The Handler is created on the UI thread, so handleMessage
    	  	  				    	// can touch the views. Messages with what 1 are handled as
    	  	  				    	// progress counts and 2 as the end of the upload.
    	  	  				    	HttpConnctionHelper upfile = new HttpConnctionHelper(AppConfig.upfilehost, new Handler(){
    	  	       					 @Override
    	  	       					public void handleMessage(Message msg) {
    	  	       						super.handleMessage(msg);
    	  	       						Bundle bundle  = msg.getData();

    	  	       						switch (msg.what) {
    	  	       						case 1:{
    	  	       							// Byte counts are shown in KB, so a total of 2,097,152
    	  	       							// bytes sets the bar's maximum to 2048.
    	  	       							progressBar.setMax((int)bundle.getLong("totalsize",0)/1024);
    	  	       							progressBar.setProgress((int)bundle.getLong("uploadsize",0)/1024);
    	  	       							progressText.setText(progressBar.getProgress()+"/"+progressBar.getMax()+"kb");
    	  	       							break;
    	  	       							}
    	  	       						case 2:{
    	  	       							recordVideoBtn.setEnabled(true);
    	  	       		  	       		    recordVideoBtn.setAlpha(1.0f);
    	  	       							AppConfig.Toast(RecordVideoActivity.this, "上传完毕");
        	  	       						Message message = new Message();
		        			  	    			 message.what = AppConfig.UpLoad_File_Complete;
		        			  	    			 message.setData(bundle);
		        			  	    			 JsAdapterHelper.adapterhandler.sendMessage(message);	
		        			  	    			 // The key only has to be present, whatever its
		        			  	    			 // value, for the screen to close after upload.
		        			  	    			 if(jsondict.has("close")){
		        			  	    				 finish();
		        			  	    			 }
        	  	       							break;
        	  	       							}		
    	  	       							default:
    		     								break;
    		     							   }
    	  	       					     }
    	  	       				       });
    	  	    				    // The post runs on its own thread because getbody waits for
    	  	    				    // the network.
    	  	    				    new Thread(){
    	  	    				    	@Override
    	  	    				    	public void run() {
    	  		     					super.run();
    	  		     					try{
    	  		     					HashMap<String,File> hashMapfile = new HashMap<String,File>();
    	  		     					// The video goes under the form field name "apiupfile".
    	  		     					hashMapfile.put("apiupfile", file);
    	  		     					HashMap<String,String> hashMapstr = new HashMap<String,String>();
	  	  		     					// After "adapter" and "path" are removed, every remaining
	  	  		     					// key, including "native", is sent as a string field, so
	  	  		     					// "time":30 is sent as "30".
	  	  		     					jsondict.remove("adapter");
    					  	  			jsondict.remove("path");
    	  	  							Iterator<String> iterator = jsondict.keys();
    	  	  							while(iterator.hasNext()){
    	  	  								String key = iterator.next();
    	  	  								hashMapstr.put(key,jsondict.getString(key));
    	  	  							}
    	  		     					upfile.post(hashMapstr, hashMapfile).getbody();
    	  		     					} catch (JSONException e) {
    			     	  			        HttpConnctionHelper.errorlog("UpLoadFile",e);
    			     	  			         }
    	  		     				}
    	  	    				    }.start();
    	  				          }else{
    	  				        	 AppConfig.Toast(RecordVideoActivity.this, "没有可上传的文件");
    	  				           }
    	  			             }
    	 	             } catch (JSONException e) {
    	  			        HttpConnctionHelper.errorlog("UpLoadFile",e);
    	  			         }
    	 	}
	     }
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				  // The recorder's own limit stops the recording just as the countdown would.
				  if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
					VideoRecordStop();
				 }
			}
			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Only logs; the camera opens in surfaceChanged, which can run more than once, and
				// CameraSelect(false) reuses an open camera.
				PrintMessage.Print("surfaceCreated", "surfaceCreated");
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				PrintMessage.Print("surfaceChanged", "surfaceChanged");
				CameraSelect(false);
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				PrintMessage.Print("surfaceDestroyed", "surfaceDestroyed");
				// The screen is hidden: a running recording is stopped as the stop button does and
				// the timer, player and camera are released. surfaceChanged opens the camera again.
				if(recorder != null){
					VideoRecordStop();
				}
				// timer is set when the object is created, so it is never null here.
				timer.cancel();
				if(mediaPlayer != null){
					mediaPlayer.release();
					mediaPlayer = null;
					videorecordplaybtn.setVisibility(View.VISIBLE);
				}
				if(camera != null){
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}
}
