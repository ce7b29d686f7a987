/*
 * Lets the user edit their own profile: nickname, sex and portrait. It starts from a UserModel
 * passed in by the launching activity. Nickname and sex edits go through dialogs into changeUser,
 * which posts only the changed field and updates userModel after the server confirms. A portrait
 * change runs a permission check, a source dialog, the camera or gallery, a crop activity and then
 * an upload, chained through request codes 1, 2 and 3 in onActivityResult, with file paths kept in
 * fields between the steps. Leaving through the back button or the back key writes userModel as
 * JSON to the "UserModel" preference and returns RESULT_OK, so the caller can reload it.
 */
package com.ralralor.zygj.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralor.zygj.R;
import com.ralralor.zygj.comment.Constants;
import com.ralralor.zygj.comment.Token;
import com.ralralor.zygj.model.ChangeModel;
import com.ralralor.zygj.model.UserModel;
import com.ralralor.zygj.utils.PreUtils;
import com.ralralor.zygj.utils.RpcCallback;
import com.ralralor.zygj.utils.ToastUtils;
import com.ralralor.zygj.utils.Upload;
import com.ralralor.zygj.view.ActionSheet;
import com.ralralor.zygj.view.Loading.ZLoadingDialog;
import com.ralralor.zygj.view.Loading.Z_TYPE;
import com.githang.statusbar.StatusBarCompat;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine)
public class MineActivity extends BaseActivity implements ActionSheet.ActionSheetListener {
    /**
     * Prefix for the URI that showPermissionDialog builds from the package name to open this app's
     * system details page.
     */
    private static final String PACKAGE_URL_SCHEME = "package:";
    /**
     * Message text shown by showPermissionDialog each time a permission is missing or denied.
     */
    public static String Permisssion = "当前应用缺少必要权限。请点击\"设置\"-打开所需权限。";
    @ViewInject(R.id.mobile)
    TextView moblieTextView;
    @ViewInject(R.id.nickname)
    TextView nicknameTextView;
    @ViewInject(R.id.portrait)
    RoundedImageView portraitImageView;
    @ViewInject(R.id.sex)
    TextView sexTextView;
    /**
     * Output path given to the camera; it is set before the capture starts and read again when
     * request code 1 comes back.
     */
    private String cameraFile;
    /**
     * Built the same way as cameraFile, with a timestamped name under Constants.WORK_PATH, and
     * passed to the gallery intent as EXTRA_OUTPUT.
     */
    private String pickFile;
    /**
     * Crop output location, set by cropRawPhoto; the request code 3 branch uploads the file at
     * this path rather than anything in the result intent.
     */
    private Uri uritempFile;
    /**
     * Selected row of the gender dialog (0 for 男, 1 for 女); it persists between openings, so the
     * dialog preselects the last choice.
     */
    private int index = 0;
    /**
     * Taken from the "userModel" extra; successful edits change it in place, and it is persisted
     * as a whole on exit.
     */
    private UserModel userModel;

    @Event(R.id.back)
    private void back(View view) {
        // PersonalActvity re-reads this preference key when it gets RESULT_OK, so the save must
        // happen before finish.
        PreUtils.putString(x.app(), "UserModel", Constants.GSON.toJson(userModel));
        setResult(RESULT_OK);
        finish();
    }
    @Event(R.id.nickname_layout)
    private void nickname(View view) {
        showInputDialog();
    }
    @Event(R.id.sex_layout)
    private void sex(View view) {
        showGenderEdit();
    }
    @Event(R.id.portrait_layout)
    private void portrait(View view) {
        eidtPortrait();
    }
    /**
     * Built in onCreate and shown only while a portrait upload is running.
     */
    private ZLoadingDialog zLoadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE, true);
        // Must come before init, because init reads userModel.data directly, so the extra is
        // required.
        userModel = (UserModel) getIntent().getSerializableExtra("userModel");
        init();
        zLoadingDialog = new ZLoadingDialog(this);
        zLoadingDialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE);
        zLoadingDialog.setLoadingColor(ContextCompat.getColor(this,R.color.colorAccent))
                .setHintText("上传图片...")
                .setHintTextSize(14)
                .setHintTextColor(ContextCompat.getColor(this,R.color.colorLight));
    }

    /**
     * Fills the text views from userModel; a sex of 1 shows 男 and any other value shows 女, which
     * is the same rule showGenderEdit encodes when it sends a value.
     */
    private void init() {
        nicknameTextView.setText(userModel.data.name);
        if (userModel.data.sex == 1) {
            sexTextView.setText("男");
        } else {
            sexTextView.setText("女");
        }
        moblieTextView.setText(userModel.data.mobile);
        loadPortrait();
    }

    /**
     * Memory cache is off here, so each call after an upload fetches the image for the new picUrl
     * instead of reusing a cached drawable; on failure the default portrait stays.
     */
    private void loadPortrait() {
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setFadeIn(true)
                .setUseMemCache(false)
                .setFailureDrawable(ContextCompat.getDrawable(this, R.drawable.portrait))
                .setLoadingDrawableId(R.drawable.portrait)
                .build();

        x.image().loadDrawable(userModel.data.picUrl, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                portraitImageView.setImageDrawable(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The confirm button sits in the negative-button slot. Radio clicks only update index, so
     * nothing is sent until confirm is pressed.
     */
    private void showGenderEdit() {
        new AlertDialog.Builder(this)
                .setTitle("选择性别")
                .setSingleChoiceItems(new String[]{"男", "女"}, index,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                index = which;
                            }
                        }
                )
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (index == 0) {
                            sexTextView.setText("男");
                        } else {
                            sexTextView.setText("女");
                        }
                        // Converts the row to the server value: 男 (index 0) sends 1 - 0 = 1 and 女
                        // (index 1) sends 0, matching init's rule. The label changes at once,
                        // while userModel changes only on success.
                        changeUser(1 - index, null);
                    }
                })
                .show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    /**
     * ActionSheet callback: 0 starts the camera and 1 starts the gallery, which is the reverse of
     * showListDialog's order.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                photo();
                break;
            case 1:
                pickup();
                break;
        }
    }

    /**
     * Entry point for a portrait change. With storage permission it shows the source list; if a
     * rationale applies it requests with code 0x8c; otherwise it sends the user to settings. A
     * grant under 0x8c does nothing further, so the user taps the portrait row again.
     */
    private void eidtPortrait() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showListDialog();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x8c);
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Not cancelable, so the user must pick 取消 or 设置; 设置 opens the app details screen, where
     * permissions can be granted by hand.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage(Permisssion);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Opens the gallery only when the camera permission is held. Denial leads to a request with
     * code 0x78, which reopens the gallery when granted, or to the settings dialog.
     */
    private void pickup() {
        // The two SDK conditions overlap at LOLLIPOP and the first one wins, so on that level the
        // gallery opens without a permission check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            choseHeadImageFromGallery();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String permission = Manifest.permission.CAMERA;
            int perm = ContextCompat.checkSelfPermission(this, permission);
            if (perm == PackageManager.PERMISSION_GRANTED) {
                // We have permission, do the thing!
                choseHeadImageFromGallery();
            } else {
                // We do not have permission...
                // We've been denied once before, so ask again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 0x78);
                } else {
                    showPermissionDialog();
                }
            }
        }
    }

    /**
     * Same gate as pickup, but below LOLLIPOP it goes straight to capture; requests use code 0x6e,
     * which resumes capture once granted.
     */
    private void photo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            choseHeadImageFromCameraCapture();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String permission = Manifest.permission.CAMERA;
            int perm = ContextCompat.checkSelfPermission(this, permission);
            if (perm == PackageManager.PERMISSION_GRANTED) {
                // We have permission, do the thing!
                choseHeadImageFromCameraCapture();
            } else {
                // We do not have permission...
                // We've been denied once before, so ask again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, 0x6e);
                } else {
                    showPermissionDialog();
                }
            }
        }
    }

    /**
     * 用户相机拍摄获取图片
     */
    private void choseHeadImageFromCameraCapture() {
        // The millisecond timestamp gives each capture a fresh file, so an earlier photo is not
        // overwritten.
        cameraFile = Constants.WORK_PATH + "/" + System.currentTimeMillis() + ".jpg";
        //用于保存调用相机拍照后所生成的文件
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new java.io.File(cameraFile)));
        // The result arrives in onActivityResult as request code 1.
        startActivityForResult(intentFromCapture, 1);
    }

    /**
     * 用户相机从相册获取图片
     */
    private void choseHeadImageFromGallery() {
        String intentAction;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            intentAction = Intent.ACTION_PICK;
        } else {
            intentAction = Intent.ACTION_PICK;
        }
        Intent intentFromGallery = new Intent();
        pickFile = Constants.WORK_PATH + "/" + System.currentTimeMillis() + ".jpg";
        intentFromGallery.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new java.io.File(pickFile)));
        intentFromGallery.setType("image/*");
        intentFromGallery.setAction(intentAction);
        // The picked image's URI comes back in the result intent's data under request code 2.
        startActivityForResult(intentFromGallery, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop stops the chain here, so no crop or upload follows.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 1:
                // The crop needs a file URI even if the camera wrote nothing; an empty file is
                // created, and if that fails a toast is shown but the crop still starts.
                File tempFile = new File(cameraFile);
                if (!tempFile.exists()) {//如果不存在用法文件，创建一个
                    try {
                        tempFile.createNewFile();
                    } catch (IOException e) {
                        Toast.makeText(getApplication(), "图片保存失败!", Toast.LENGTH_LONG).show();
                    }
                }
                cropRawPhoto(Uri.fromFile(tempFile));
                break;
            case 2:
                // Gallery results carry the content URI directly, so it goes to the crop
                // unchanged.
                cropRawPhoto(data.getData());
                break;
            case 3:
                // The null check only gates the upload; the file actually sent is the one at
                // uritempFile.
                if (data != null) {
                    zLoadingDialog.setHintText("上传中...");
                    zLoadingDialog.show();
                    ToastUtils.showToast(this, "上传中...", 3000);
                    // Progress strings from the upload replace the dialog hint. A success code
                    // swaps in the new picUrl and reloads the portrait; any other code shows the
                    // server's message.
                    Upload.uploadImg(userModel.data.profileUploadJsonUrl, uritempFile.getPath(), userModel.data.userId, new RpcCallback<ChangeModel>() {
                        @Override
                        public void onSuccess(ChangeModel changeModel) {
                            zLoadingDialog.dismiss();
                            if (changeModel.code == Constants.HTTP_SUCESS) {
                                ToastUtils.showToast(MineActivity.this, "上传成功", 3000);
                                // Updating the model here lets the new portrait be persisted when
                                // the activity exits.
                                userModel.data.picUrl = changeModel.data.picUrl;
                                loadPortrait();
                            } else {
                                ToastUtils.showToast(MineActivity.this, changeModel.data.msg, 3000);
                            }
                        }

                        @Override
                        public void onProgress(String progress) {
                            zLoadingDialog.setHintText(progress);
                        }

                        @Override
                        public void onError(Exception e) {
                            zLoadingDialog.dismiss();
                            ToastUtils.showToast(MineActivity.this, "上传失败", 3000);
                        }
                    }, ChangeModel.class);
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0x6e:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    choseHeadImageFromCameraCapture();
                } else {
                    //用户拒绝权限
                    showPermissionDialog();
                }
                break;
            case 0x78:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    choseHeadImageFromGallery();
                } else {
                    //用户拒绝权限
                    showPermissionDialog();
                }
                break;
            case 0x8c:
                // For the storage request only a denial is acted on; a grant leaves the user on
                // this screen.
                if ((grantResults.length <= 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    //用户拒绝权限
                    showPermissionDialog();
                }
                break;
        }
    }

    //裁切相机拍摄的原始图片
    public void cropRawPhoto(Uri uri) {
        // Asks a crop activity for a 1:1 square scaled to 300 by 300 and saved as JPEG; the result
        // comes back as request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // Timestamped file in the external storage root, kept in a field because the upload step
        // reads this path later.
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Source chooser: row 0 (相册) goes through pickup and row 1 (拍照) goes through photo, so each
     * keeps its own permission gate.
     */
    private void showListDialog() {
        final String[] items = {"相册", "拍照"};
        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(MineActivity.this);
        listDialog.setTitle("选择头像");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        pickup();
                        break;
                    case 1:
                        photo();
                        break;
                }
            }
        });
        listDialog.setCancelable(true);
        listDialog.show();
    }

    /**
     * The label changes before the server answers. The sex argument -1 leaves sex out of the
     * request, and an empty entry is still sent as an empty name, because only null is skipped.
     */
    private void showInputDialog() {
        final EditText editText = new EditText(this);
        AlertDialog.Builder inputDialog =
                new AlertDialog.Builder(this);
        inputDialog.setTitle("修改昵称").setView(editText);
        inputDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nicknameTextView.setText(editText.getText().toString());
                        changeUser(-1, editText.getText().toString());
                    }
                }).show();
    }

    /**
     * Sends only the fields that differ from the sentinels (-1 for sex, null for name). userId
     * comes from Constants.login and the token comes from Token. userModel changes only when both
     * the outer code is HTTP_SUCESS and the inner data.code is 0; otherwise the inner or outer
     * message is shown.
     */
    private void changeUser(final int sex, final String name) {
        RequestParams params = new RequestParams(userModel.data.userDetailUpdateJsonUrl);
        params.addParameter("userId", "" + Constants.login.userId);
        params.addHeader("token", Token.getInstance(x.app()).getToken());
        if (sex != -1) {
            params.addParameter("sex", "" + sex);
        }
        if (name != null) {
            params.addParameter("name", "" + name);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response is parsed as ChangeModel, which carries both the outer status and
                // the inner result code.
                ChangeModel changeModel = Constants.GSON.fromJson(result, ChangeModel.class);
                if (changeModel.code == Constants.HTTP_SUCESS) {
                    if (changeModel.data.code == 0) {
                        ToastUtils.showToast(MineActivity.this, "修改成功", 3000);
                        if (sex != -1) {
                            userModel.data.sex = sex;
                        }
                        if (name != null) {
                            userModel.data.name = name;
                        }
                    } else {
                        ToastUtils.showToast(MineActivity.this, changeModel.data.msg, 3000);
                    }
                } else {
                    ToastUtils.showToast(MineActivity.this, changeModel.message, 3000);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showToast(MineActivity.this, "修改失败", 3000);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, takes the save-and-return path; held-key
        // repeats fall through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            PreUtils.putString(x.app(), "UserModel", Constants.GSON.toJson(userModel));
            setResult(RESULT_OK);
            finish();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
