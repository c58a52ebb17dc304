/*
 * Takes the name, mobile, company and remark from a Map passed under the "json" extra and hands
 * them to the system contact editor through an ACTION_INSERT intent. The activity sets no layout
 * of its own. onCreate fills the four fields once, and writeContact reads them. When
 * PermissionUtil reports that contact writing is not allowed, checkContact runs the HiPermission
 * flow and writes only after that flow finishes. The activity finishes itself only inside
 * writeContact, so a closed or denied permission flow leaves it open.
 */
package com.rennoren.qss.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.rennoren.framework.util.PermissionUtil;
import com.rennoren.qss.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class ContactActivity extends SwipeBackActivity {
    private String name;
    private String mobile;
    private String company;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // The caller must put a Map under "json". getExtras returns null when there are no extras,
        // and a missing map then throws here. Each value is cast to String, so a non-string value
        // throws a ClassCastException, while a missing key just leaves that field null.
        Map map = (Map) bundle.get("json");
        name = (String) map.get("name");
        mobile = (String) map.get("mobile");
        company = (String) map.get("company");
        remark = (String) map.get("remark");

        // With permission already held, the insert starts at once. Otherwise the write waits for
        // the permission callback.
        if (PermissionUtil.hasWriteContact(this)) {
            writeContact();
        } else {
            checkContact(this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one ContentValues row per contact field and passes the rows to the system editor as
     * insert data. No row is written to the contacts provider from here.
     */
    private void writeContact() {
        /*
         * 添加联系人数据
         */
        //这里ArrayList,用来指定名字,电话等数据设置Android通讯录属性,mimetype用来区分添加哪个属性
        //具体常量可以在ContactsContract.CommonDataKinds类中查到
        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
        //姓名
        ContentValues value = new ContentValues();
        value.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        //实际联系人名字
        value.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        // The whole name is stored as the given name, with empty middle and family parts.
        value.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name);
        value.put(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, "");
        value.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, "");
        values.add(value);
        //电话
        value = new ContentValues();
        value.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        value.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile); //填电话号码写入联系人格式
        value.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        values.add(value);

        //公司
        value = new ContentValues();
        value.put(android.provider.ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        value.put(ContactsContract.CommonDataKinds.Organization.COMPANY, company); //填写公司名称
        // remark is used twice: once as the job title here, and again as the note row below.
        value.put(ContactsContract.CommonDataKinds.Organization.TITLE, remark); //填写职位
        values.add(value);

        //备注
        value = new ContentValues();
        value.put(android.provider.ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
        value.put(ContactsContract.CommonDataKinds.Note.NOTE, remark); //填写备注
        values.add(value);

        // ACTION_INSERT on Contacts.CONTENT_URI opens the system contact editor prefilled with
        // these extras, and the user still confirms the save there.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        //联系人姓名
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // Insert.DATA carries the list of typed rows, so the phone, organization and note reach
        // the editor along with the name.
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, values);
        startActivity(intent);
        // Finishing right after the editor starts means that returning from the editor does not
        // land on this activity, which shows no content.
        finish();
    }

    /**
     * Requests only WRITE_CONTACTS, shown with a label and the contacts icon in the permission
     * dialog.
     */
    public void checkContact(Activity activity) {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_CONTACTS, "保存联系人", R.drawable.permission_ic_contacts));
        HiPermission.create(activity)
                .permissions(permissionItems)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onFinish() {
                        // Only name and mobile are required. company and remark may be null, and
                        // those rows are then sent with null values.
                        if (name != null && mobile != null) {
                            writeContact();
                        }
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                    }
                });
    }


}
