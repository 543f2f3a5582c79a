/*
 * Shows the signed-in user's name, phone, nickname and avatar from UserSession, and lets the user
 * change the avatar, nickname or password, or log out. An avatar change is a chain of activity
 * results. The camera (request 1) or the gallery (request 2) supplies an image, and a system crop
 * activity (request 3) writes avatar.jpg into the avatar directory, which is then uploaded and
 * shown. Nickname editing returns with request 4, and the new name is read back from UserSession.
 * A successful upload broadcasts the user-info refresh action inside this package.
 */
package com.ralbemex.financetool;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gongju.dkjsq.R;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.util.AppUtils;
import com.ralbemex.util.UserSession;
import com.ralbemex.net.request.RequestBuilder;
import com.ralbemex.net.callback.ResponseCallback;
import com.ralbemex.ui.MessageDialog2;
import com.ralbemex.ui.RoundImageView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

/**
 * 个人设置界面
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {

	private View avatarLayout;
	private View nicknameLayout;
	private View changePasswordLayout;
	private RoundImageView avatarImage;
	private TextView nicknameText;
	MessageDialog2 errorDialog;
	Dialog pickPictureDialog;
	/**
	 * Set in onDestroy so that a late upload error does not open a dialog on a screen that is
	 * already gone.
	 */
	private boolean destroyed = false;
	/**
	 * Both values are filled from UserSession in loadUserInfo.
	 */
	String nickname;
	String avatarUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("个人设置");

		avatarLayout = findViewById(R.id.avatarlayout);
		nicknameLayout = findViewById(R.id.nicknamelayout);
		changePasswordLayout = findViewById(R.id.changepasswordlayout);
		avatarImage = (RoundImageView) findViewById(R.id.avatarimage);
		nicknameText = (TextView) findViewById(R.id.nickname);

		avatarLayout.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		changePasswordLayout.setOnClickListener(this);
		findViewById(R.id.logout_btn).setOnClickListener(this);
		String username = UserSession.getInstance(this).getUsername();
		String phone = UserSession.getInstance(this).getPhone();
		// Empty values leave whatever text the layout already shows.
		if (!TextUtils.isEmpty(username)) {
			((TextView) findViewById(R.id.username)).setText(username);
		}
		if (!TextUtils.isEmpty(phone)) {
			((TextView) findViewById(R.id.userphone)).setText(phone);
		}
		loadUserInfo(getIntent());
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * The intent is only checked for null; the nickname and avatar come from UserSession, not from
	 * the intent. An empty avatar URL leaves the image from the layout in place.
	 */
	private void loadUserInfo(Intent intent) {
		if (intent != null) {
			nickname = UserSession.getInstance(this).getNickname();
			avatarUrl = UserSession.getInstance(this).getAvatarUrl();
			nicknameText.setText(nickname);
			if (!TextUtils.isEmpty(avatarUrl)) {
				avatarImage.setTag(avatarUrl);
				AppUtils.loadImage(avatarImage, avatarUrl,
						R.drawable.default_avatar, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. The request codes match those used by takePhoto (1),
		// pickFromGallery (2), cropImage (3) and the nickname branch of onClick (4).
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 拍照
				Uri fileUri = null;
				// With EXTRA_OUTPUT set, the camera may return no data. The fallback reads the
				// file named in takePhoto, so the two file names must stay equal.
				if (data != null && data.getData() != null)
					fileUri = data.getData();
				else {
					File pictureFile = new File(getAvatarDirectory(),
							"avatar_picture.jpg");
					if (pictureFile.exists()) {
						fileUri = Uri.fromFile(pictureFile);
					} else {
						showToast("获取图片失败");
						return;
					}
				}
				if (fileUri != null) {
					// The crop writes to avatar.jpg, which is a different file from the camera's
					// avatar_picture.jpg, so the crop source and its output are never the same
					// file.
					Uri uri = Uri.fromFile(new File(getAvatarDirectory(),
							"avatar.jpg"));
					cropImage(fileUri, uri, 200, 200, 3);
				} else
					showToast("获取图片失败");
				break;
			case 2:// 选取图片
				// The gallery result is passed to the same 200 by 200 crop as the camera result.
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					Uri outUri = Uri.fromFile(new File(getAvatarDirectory(),
							"avatar.jpg"));
					cropImage(selectedImage, outUri, 200, 200, 3);
				} else
					showToast("获取图片失败");
				break;
			case 3:// 裁剪照片
				// The crop was started with return-data false, so its result is read from the
				// output file and not from the intent. The upload and the preview both read this
				// same file.
				File avatarFile = new File(getAvatarDirectory(), "avatar.jpg");
				if (avatarFile.exists()) {
					uploadAvatar();
					Bitmap bitmap = BitmapFactory.decodeFile(
							avatarFile.getAbsolutePath());
					avatarImage.setImageBitmap(bitmap);
				} else
					showToast("获取图片失败");
				break;
			case 4:// 更改昵称
				// The nickname screen reports nothing in its result data; the new name is taken
				// from UserSession, and an empty name keeps the current text.
				String newNickname = UserSession.getInstance(this).getNickname();
				if (!TextUtils.isEmpty(newNickname)) {
					nicknameText.setText(newNickname);
				}
				break;
			}

		}

	}

	/**
	 * Shows a toast instead of starting the picker when no app can handle the pick intent; the
	 * result comes back as request 2.
	 */
	private void pickFromGallery() {
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		if (intent.resolveActivity(getPackageManager()) != null)
			startActivityForResult(intent, 2);
		else
			showToast("无法打开图库");
	}

	/**
	 * The camera is asked to write to avatar_picture.jpg, which the request 1 handler falls back
	 * to when the camera returns no URI.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(getAvatarDirectory(), "avatar_picture.jpg");
		if (file != null) {
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		if (intent.resolveActivity(getPackageManager()) != null)
			startActivityForResult(intent, 1);
		else
			showToast("无法打开相机应用");
	}

	/**
	 * Asks for a square crop (aspect 1:1) scaled to outputX by outputY and saved as JPEG at
	 * outUri. Both callers pass 200, 200 and request code 3.
	 */
	private void cropImage(Uri srcUri, Uri outUri, int outputX, int outputY,
			int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	// 获取保存头像的目录
	private File getAvatarDirectory() {
		// Returns null when external storage is not mounted. On FROYO and later it returns the
		// public DCIM directory; on older versions it returns a fixed folder under external
		// storage and creates it if missing.
		File avatarDirectory = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				avatarDirectory = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			} else {
				avatarDirectory = new File(
						Environment.getExternalStorageDirectory()
								+ "/data/com.caiyi.lottery/");
				if (!avatarDirectory.exists()) {
					avatarDirectory.mkdirs();
				}
			}
		}

		return avatarDirectory;
	}

	/**
	 * Also called by the retry button of the error dialog, so a retry sends the same avatar.jpg
	 * again without a new pick or crop.
	 */
	private void uploadAvatar() {
		if (!AppUtils.isNetworkAvailable(this)) {
			showToastById(R.string.network_not_connected);
			return;
		}
		// The parameters are built by hand here rather than with CommonParams, and the cropped
		// file goes as a multipart part named upfile.
		String url = UserSession.getInstance(this).getBaseUrl() + "/user/uploadIcon.go";

		String filePath = new File(getAvatarDirectory(), "avatar.jpg")
				.getAbsolutePath();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appVersion", AppUtils.getAppVersionCode(this) + "");
		params.put("source", UserSession.getInstance(this).getSource()); // 渠道号
		params.put("accessToken", UserSession.getInstance(this).getAccessToken()); // 登录后的唯一标识
		params.put("appId", UserSession.getInstance(this).getAppId());
		params.put("mtype", "1");

		RequestBuilder.Builder builder = new RequestBuilder.Builder();
		builder.url(url)
				.params(params)
				.file(new Pair<String, File>("upfile", new File(
						getAvatarDirectory(), "avatar.jpg"))).execute(new ResponseCallback<XmlHelperData>() {

					@Override
					public void onFailure(Request request, Exception e) {
						hideProgress();
						showToast("修改头像失败");
					}

					@Override
					public void onSuccess(XmlHelperData response) {
						hideProgress();
						showToast("修改头像成功");
						Intent intent = new Intent(
								"com.ralbemex.financetool.Action.BC_REFRESH_USERINFO");
						// Restricting the broadcast to this package means only this app's
						// receivers, such as the one in PhoneNumberActivity, get it.
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
					}

					@Override
					public void onError(String errorMsg) {
						hideProgress();
						if (!destroyed) // 界面已销毁时不再弹出对话框
							showUploadError(errorMsg);
					}
				});

		// The progress dialog is created once and reused, and it is shown after the request has
		// been started.
		if (progressDialog == null) {
			progressDialog = AppUtils.createProgressDialog(this);
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}

	private void showUploadError(String tip) {
		// The dialog is built once; each call shows the current error's tip in it.
		if (errorDialog == null) {
			errorDialog = new MessageDialog2.Builder(this)
					.setTitle("温馨提示")
					.setMessage("头像上传失败:" + tip)
					.setPositiveButton("重新上传",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The dialog is dismissed first, so a second failure can show
									// the same dialog again with the new tip.
									dialog.dismiss();
									uploadAvatar();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		((TextView) errorDialog.findViewById(R.id.dialog_message)).setText("头像上传失败:" + tip);
		errorDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_btn:
			// The session is logged out before the integer 65547 is posted to subscribers of the
			// default EventBus; then this screen closes.
			UserSession.getInstance(this).logout();
			EventBus.getDefault().post(65547);
			finish();
			break;
		case R.id.header_back:
			finish();
			break;
		case R.id.avatarlayout:
			showPickDialog();
			break;
		case R.id.nicknamelayout:
			Intent nicknameIntent = new Intent();
			nicknameIntent.setClass(this, ChangeNickNameActivity.class);
			// The result comes back as request 4, which refreshes the nickname text.
			startActivityForResult(nicknameIntent, 4);
			break;
		case R.id.changepasswordlayout:
			Intent changePasswordIntent = new Intent();
			changePasswordIntent
					.setClass(this, ChangePasswordActivity.class);
			// Started without a result, because nothing on this screen depends on the password
			// change.
			startActivity(changePasswordIntent);
			break;
		}

	}

	/**
	 * The dialog is built once, anchored to the bottom and full width, and reused. Each option
	 * dismisses it before starting the camera or the gallery.
	 */
	private void showPickDialog() {
		if (pickPictureDialog == null) {
			pickPictureDialog = new Dialog(this, R.style.takepicturedialog);
			pickPictureDialog.getWindow().setGravity(Gravity.BOTTOM);
			View dialogView = LayoutInflater.from(this).inflate(
					R.layout.dialog_pick_picture, null);
			pickPictureDialog.setContentView(dialogView);

			pickPictureDialog.getWindow().setLayout(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pickPictureDialog.setCanceledOnTouchOutside(true);

			TextView takePicture = (TextView) dialogView
					.findViewById(R.id.takepicture);
			TextView selectPicture = (TextView) dialogView
					.findViewById(R.id.selectpicture);
			TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);

			takePicture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pickPictureDialog.dismiss();
					takePhoto();
				}
			});

			selectPicture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pickPictureDialog.dismiss();
					pickFromGallery();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pickPictureDialog.dismiss();
				}
			});
		}

		pickPictureDialog.show();

	}

}
