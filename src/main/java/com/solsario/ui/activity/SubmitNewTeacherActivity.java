/*
 * Collects a new teacher application from a form, uploads a chosen portrait image, and sends the
 * application as a protobuf request over the shared IM socket. onCreate binds the views, connects
 * to IMService and loads the local album list. Tapping the portrait field opens PickPhotoActivity,
 * and a SelectEvent then drives handleImagePickData, whose background threads store the uploaded
 * URL in teacherUrl. onSubmitTeacher validates the fields and sends the request.
 * getSubmitTeacherRsp stores the static resultCode and posts a sticky UserInfoEvent, which
 * onEventMainThread turns into a dialog or a toast.
 */
package com.solsario.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solsario.DB.sp.SystemConfigSp;
import com.solsario.R;
import com.solsario.imservice.entity.ImageMessage;
import com.solsario.imservice.event.SelectEvent;
import com.solsario.imservice.event.UserInfoEvent;
import com.solsario.imservice.manager.IMLoginManager;
import com.solsario.imservice.manager.IMSocketManager;
import com.solsario.imservice.service.IMService;
import com.solsario.imservice.support.IMServiceConnector;
import com.solsario.protobuf.IMBaseDefine;
import com.solsario.protobuf.IMBuddy;
import com.solsario.ui.adapter.album.AlbumHelper;
import com.solsario.ui.adapter.album.ImageBucket;
import com.solsario.ui.adapter.album.ImageItem;
import com.solsario.ui.helper.PhotoHelper;
import com.solsario.utils.FileUtil;
import com.solsario.utils.QLTYHttpClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SubmitNewTeacherActivity extends Activity {

    /**
     * Filled once in initAlbumHelper; the portrait click handler reads its size and onDestroy
     * clears it.
     */
    private List<ImageBucket> albumList = null;
    private AlbumHelper albumHelper = null;
    /**
     * Shared socket manager; onSubmitTeacher sends the application through it.
     */
    private IMSocketManager imSocketManager = IMSocketManager.instance();

    private ArrayAdapter<String> teacherObjectsAdapter;
    /**
     * TeacherObjectSelectedListener maps spinner positions straight into this array, which is also
     * the array the adapter shows, so the order of entries matters.
     */
    private static final String[] teacherObjects = {"不限", "国家公务人员", "专业技术人员",
            "商业人员", "服务业人员", "农业人员", "生产运输人员",
            "军人", "其他"};
    private Spinner sp_edit_teacher_object;
    private EditText et_edit_teacher_name;
    private EditText et_edit_teacher_phone;
    private EditText et_edit_teacher_web_url;
    private EditText et_edit_teacher_address;
    private EditText et_edit_teacher_intro;
    private EditText et_edit_teacher_course_intro;
    private EditText et_edit_teacher_course;
    private EditText et_edit_teacher_url;
    /**
     * Static, so it is shared by every instance: getSubmitTeacherRsp writes it and
     * getApplyResultOk reads it.
     */
    private static int resultCode;   //记录申请返回的结果代码
    //登陆状态
    private static UserInfoEvent loginStatus = UserInfoEvent.NONE;
    /**
     * 当前对象的实例
     */
    private static SubmitNewTeacherActivity inst = new SubmitNewTeacherActivity();

    /**
     * 返回当前的对象实例
     */
    public static SubmitNewTeacherActivity instance() {
        // Returns the object built by the static initializer, not an activity that Android started
        // through onCreate, so its view fields are never assigned.
        return inst;
    }

    private IMService imService;
    /**
     * On connect the connector caches the IMService that onSubmitTeacher checks; until then
     * imService is null and submitting only shows the request-failed toast.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();

            if (imService == null)
                return;
        }

        @Override
        public void onServiceDisconnected() {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    };
    /**
     * Snapshot of the form taken in onSubmitTeacher just before validation; teacherUrl is the
     * exception and is written by the upload threads.
     */
    private String teacherName;
    private String teacherWebUrl;
    private String teacherCourse;
    private String teacherCourseIntro;
    private String teacherIntro;
    private String teacherAddress;
    private String teacherPhone;
    private String teacherUrl;
    /**
     * Set only by TeacherObjectSelectedListener, never read from a view in onSubmitTeacher.
     */
    private String teacherObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tt_activity_edit_new_teacher);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Registering here lets the two onEventMainThread methods receive SelectEvent and
        // UserInfoEvent posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
        imServiceConnector.connect(SubmitNewTeacherActivity.this);
        // Must run before the click listener below can fire, since that listener dereferences
        // albumList.
        initAlbumHelper();

        et_edit_teacher_name = (EditText) this.findViewById(R.id.et_edit_teacher_name);
        sp_edit_teacher_object = (Spinner) this.findViewById(R.id.sp_edit_teacher_object);
        et_edit_teacher_phone = (EditText) this.findViewById(R.id.et_edit_teacher_phone);
        et_edit_teacher_url = (EditText) this.findViewById(R.id.et_edit_teacher_url);
        et_edit_teacher_address = (EditText) this.findViewById(R.id.et_edit_teacher_address);
        et_edit_teacher_course = (EditText) this.findViewById(R.id.et_edit_teacher_course);
        et_edit_teacher_intro = (EditText) this.findViewById(R.id.et_edit_teacher_intro);
        et_edit_teacher_course_intro = (EditText) this.findViewById(R.id.et_edit_teacher_course_intro);
        et_edit_teacher_web_url = (EditText) this.findViewById(R.id.et_edit_teacher_web_url);

        sp_edit_teacher_object.setPrompt("请选择培训对象");
        // 将可选内容与ArrayAdapter连接起来
        teacherObjectsAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, teacherObjects);
        teacherObjectsAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_edit_teacher_object.setAdapter(teacherObjectsAdapter);
        sp_edit_teacher_object.setOnItemSelectedListener(new TeacherObjectSelectedListener());
        sp_edit_teacher_object.setVisibility(View.VISIBLE);

        et_edit_teacher_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no image buckets found, a toast replaces the picker. Otherwise
                // PickPhotoActivity starts without waiting for a result, and this screen reacts
                // only to SelectEvent posts.
                if (albumList.size() < 1) {
                    Toast.makeText(SubmitNewTeacherActivity.this,
                            getResources().getString(R.string.not_found_album), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(SubmitNewTeacherActivity.this, PickPhotoActivity.class);
                    intent.putExtra("is_image_contact_avatar", true);
                    intent.putExtra("key", "addTeacher");
                    SubmitNewTeacherActivity.this.startActivity(intent);
                }
            }
        });
    }

    private void initAlbumHelper() {
        albumHelper = AlbumHelper.getHelper(SubmitNewTeacherActivity.this);
        albumList = albumHelper.getImagesBucketList(false);
    }

    /**
     * Checks run in order, and the first empty required field shows one toast and stops. Intro,
     * course intro and website may be empty. Example: with the name filled and both address and
     * phone empty, only the address toast appears.
     */
    public void onSubmitTeacher(View view) {
        if (imService != null) {
            // A kicked-out login blocks submission before any field is read.
            if (imService.getLoginManager().isKickout()) {
                Toast.makeText(this, R.string.pc_kick_out_toast, Toast.LENGTH_SHORT).show();
            } else {
                teacherName = et_edit_teacher_name.getText().toString();
                teacherPhone = et_edit_teacher_phone.getText().toString();
                teacherAddress = et_edit_teacher_address.getText().toString();
                teacherCourse = et_edit_teacher_course.getText().toString();
                teacherIntro = et_edit_teacher_intro.getText().toString();
                teacherCourseIntro = et_edit_teacher_course_intro.getText().toString();
                teacherWebUrl = et_edit_teacher_web_url.getText().toString();
                if (teacherName.equals("")) {
                    Toast.makeText(this, "老师姓名不能为空", Toast.LENGTH_SHORT).show();
                } else if (teacherAddress.equals("")) {
                    Toast.makeText(this, "培训地址不能为空", Toast.LENGTH_SHORT).show();
                } else if (teacherPhone.equals("")) {
                    Toast.makeText(this, "老师联系方式不能为空", Toast.LENGTH_SHORT).show();
                } else if (teacherObject.equals("")) {
                    Toast.makeText(this, "参与对象不能为空", Toast.LENGTH_SHORT).show();
                } else if (teacherCourse.equals("")) {
                    Toast.makeText(this, "培训课程不能为空", Toast.LENGTH_SHORT).show();
                } else if (teacherUrl == null || teacherUrl.equals("") || teacherUrl.length() < 1) {
                    Toast.makeText(this, "头像不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    //取得本地用户id
                    int userId = IMLoginManager.instance().getLoginId();

                    // Teacher id 0 is sent, and the request carries this single TeacherInfo plus
                    // the local login id.
                    IMBaseDefine.TeacherInfo teacherInfo = IMBaseDefine.TeacherInfo.newBuilder()
                            .setTeacherId(0)
                            .setTeacherName(teacherName)
                            .setHeaderUrl(teacherUrl)
                            .setAddress(teacherAddress)
                            .setTeacherTel(teacherPhone)
                            .setEduObject(teacherObject)
                            .setCourse(teacherCourse)
                            .setTeacherIntroduction(teacherIntro)
                            .setCourseIntroduction(teacherCourseIntro)
                            .setWebsiteUrl(teacherWebUrl)
                            .build();
                    IMBuddy.IMTeacherApplyReq imTeacherReq = IMBuddy.IMTeacherApplyReq
                            .newBuilder()
                            .addTeacherList(teacherInfo)
                            .setUserId(userId)
                            .build();
                    // sid and cid are passed unchanged to sendRequest alongside the message.
                    int sid = 2;
                    int cid = 592;
                    imSocketManager.sendRequest(imTeacherReq, sid, cid);
                }
            }
        } else {
            Toast.makeText(this, R.string.req_msg_failed, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 收到提交申请的响应
     */
    public void getSubmitTeacherRsp(IMBuddy.IMTeacherApplyRsp imTeacherApplyRsp) {
        // The event is posted after resultCode is stored. getApplyResultOk reads resultCode when
        // the main-thread handler runs.
        //记录返回的结果代码,1表示申请已提交，不用重复提交
        resultCode = imTeacherApplyRsp.getResultCode();
        triggerEvent(UserInfoEvent.APPLY_TEACHER_INFO_OK);
    }

    /**
     * Only APPLY_TEACHER_INFO_OK is handled; any other UserInfoEvent value is ignored here.
     */
    public void onEventMainThread(UserInfoEvent event) {
        switch (event) {
            case APPLY_TEACHER_INFO_OK:
                getApplyResultOk();
                break;
            default:
                break;

        }

    }

    /**
     * 点击选择拍照或者图片
     */
    public void onEventMainThread(SelectEvent event) {
        List<ImageItem> itemList = event.getList();
        // A null or empty list does nothing, so the portrait field keeps its previous text.
        if (itemList != null && itemList.size() > 0) {
            handleImagePickData(itemList);
        }
    }

    /**
     * 添加老师图片，向MSFS上传
     */
    private void handleImagePickData(List<ImageItem> imageItemList) {
        // The field shows the local path of the first item right away, while teacherUrl receives
        // the server URL only later.
        et_edit_teacher_url.setText(imageItemList.get(0).getImagePath());
        //上传图片至MSFS,并获取新增的老师URL

        for (ImageItem u : imageItemList) {
            final ImageMessage imageMessage = ImageMessage.buildForSendPhoto(u);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String msfsUrl = null;
                    try {
                        File imgFile = new File(imageMessage.getPath());
                        // Existing GIF files are uploaded as raw file bytes; everything else is
                        // decoded through PhotoHelper.revitionImage and re-encoded with
                        // PhotoHelper.getBytes. Only this branch calls SystemConfigSp.init before
                        // reading the MSFS server address.
                        if (imgFile.exists() && FileUtil.getExtensionName(imageMessage.getPath()).toLowerCase().equals(".gif")) {
                            QLTYHttpClient httpInstance = new QLTYHttpClient();
                            SystemConfigSp.instance().init(getApplicationContext());
                            //向MSFS服务器发起上传请求
                            msfsUrl = httpInstance.uploadImage3(SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.MSFSSERVER), FileUtil.File2byte(imageMessage.getPath()), imageMessage.getPath());
                        } else {
                            Bitmap bitmap = PhotoHelper.revitionImage(imageMessage.getPath());
                            // A null bitmap skips the upload and leaves msfsUrl null.
                            if (bitmap != null) {
                                QLTYHttpClient httpInstance = new QLTYHttpClient();
                                byte bytes[] = PhotoHelper.getBytes(bitmap);
                                //上传图片至MSFS服务器
                                msfsUrl = httpInstance.uploadImage3(SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.MSFSSERVER), bytes, imageMessage.getPath());
                            }
                        }
                    } catch (IOException e) {
                        // An IOException is only printed; msfsUrl stays null and the failure toast
                        // below follows.
                        System.out.println("IO-Exception");
                    }
                    // Written from the worker thread even when the value is null, which clears any
                    // URL from an earlier successful pick.
                    teacherUrl = msfsUrl;
                    if (msfsUrl == null) {
                        // The toast has to be shown on the UI thread, so it is posted through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(SubmitNewTeacherActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }).start();
        }
    }

    /**
     * 添加老师申请结果，返回1表示新增成功，等待审核
     */
    private void getApplyResultOk() {
        System.out.println("新增返回的resultCode=" + resultCode);
        // Any result code other than 1 gets the failure toast.
        if (resultCode == 1) {
            AlertDialog.Builder applyDialog = new AlertDialog.Builder(new ContextThemeWrapper(this,
                    android.R.style.Theme_Holo_Light_Dialog));
            applyDialog.setIcon(R.drawable.warning);
            applyDialog.setTitle("温馨提示！");
            applyDialog.setMessage("新增成功,等待审核中，请勿重复提交\n若有疑问，请联系客服:000-00000000");
            applyDialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Confirming closes this screen, so a second submission needs the form
                            // to be opened again.
                            finish();
                            dialog.cancel();
                        }
                    });
            applyDialog.show();
        } else {
            Toast.makeText(this, "新增失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 用户状态触发
     */
    public static void triggerEvent(UserInfoEvent event) {
        // loginStatus keeps the last event, and postSticky keeps it in EventBus as well;
        // registered subscribers handle it in onEventMainThread on the main thread.
        loginStatus = event;
        EventBus.getDefault().postSticky(event);
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate: disconnect from the service, stop receiving events, then
        // empty the album list.
        imServiceConnector.disconnect(SubmitNewTeacherActivity.this);
        EventBus.getDefault().unregister(this);
        //清空当前图片列表
        albumList.clear();
        finish();
        super.onDestroy();
    }

    /**
     * 培训对象下拉框的选择监听
     */
    class TeacherObjectSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position indexes teacherObjects directly because the adapter was built from that
            // same array; for example, position 0 yields the first entry.
            teacherObject = teacherObjects[position];
        }

        /**
         * With nothing selected, the previous teacherObject value is kept.
         */
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
