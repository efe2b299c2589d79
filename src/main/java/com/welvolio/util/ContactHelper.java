/*
 * Reads phone contacts from the device contact store and the SIM card, and resolves the name and
 * phone number of a contact picked through the system picker. getAllContracts merges the phone
 * list and the SIM list. Each list is built from rows whose number survives normalizePhone, and
 * each entry gets a sort letter taken from the name's pinyin. pickContact or pickContactForResult
 * launch the picker. The Intent returned to the activity is then passed to getContactName and
 * getContactPhone. The static characterParser is shared by both list loaders.
 */
package com.welvolio.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.welvolio.domain.Contract;
import com.welvolio.view.sortlist.CharacterParser;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {

    /**
     * A single shared parser that both loaders use to turn a contact name into pinyin for the sort
     * letter.
     */
    static CharacterParser characterParser = characterParser = CharacterParser.getInstance();

    /**
     * <p>
     * PROJECTION：联系人查询结果
     * </p>
     */
    private final static String[] contactProjection = new String[]{
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            Phone.PHOTO_ID,
            Phone.CONTACT_ID};


    /**
     * <p>
     * ：获取联系人的第一个电话
     * </p>
     *
     * @param activity
     * @param cursor
     * @return
     */
    private static String getFirstPhone(Activity activity, Cursor cursor) {
        // Stays empty when the contact has no phone number or every stored number is empty.
        String number = "";
        int numberFieldColumnIndex = -1;
        int typeFieldColumnIndex = -1;
        // The cursor must be positioned on a Contacts row that has the HAS_PHONE_NUMBER and _ID
        // columns, as the picker URI from pickContact provides.
        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (hasPhone > 0) {
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Fetches every phone row belonging to that contact id; the id is appended directly
            // into the selection string.
            Cursor phoneCursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

            // Walks the phone rows in cursor order and stops at the first one with a non-empty
            // number.
            if (phoneCursor.moveToFirst()) {
                while (!phoneCursor.isAfterLast()) {
                    numberFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    typeFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    phoneCursor.getInt(typeFieldColumnIndex);
                    String phoneNumber = phoneCursor.getString(numberFieldColumnIndex);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        number = phoneNumber;
                        break;
                    }
                    phoneCursor.moveToNext();
                }

                if (!phoneCursor.isClosed()) {
                    phoneCursor.close();
                }
            }
        }
        return number;
    }

    /**
     * Returns the display name from the first row of the picked contact's URI, or "" when the
     * query gives no cursor or no rows.
     */
    public static String getContactName(Activity activity, Intent data) {
        Uri uri = data.getData();
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        String name = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));//姓名
                break;
            }
        }
        return name;
    }

    /**
     * Takes the first non-empty number of the picked contact and passes it through stripNonDigits,
     * returning "" when nothing is found.
     */
    public static String getContactPhone(Activity activity, Intent data) {
        Uri uri = data.getData();
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        String phone = "";
        if (cursor != null) {
            while (cursor.moveToNext()) {
                cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));//姓名
                cursor.moveToFirst();
                // getFirstPhone needs the cursor on a row, which the moveToFirst just before this
                // call guarantees.
                String firstPhone = getFirstPhone(activity, cursor);
                phone = stripNonDigits(firstPhone);
                break;
            }
        }
        return phone;
    }

    /**
     * Phone contacts come first and SIM contacts follow; a number stored in both places appears
     * twice.
     */
    public static List<Contract> getAllContracts(Context context) {
        List<Contract> contracts = new ArrayList<>();
        List<Contract> phones = getPhoneContracts(context);
        contracts.addAll(phones);
        List<Contract> sims = getSimContracts(context);
        contracts.addAll(sims);
        return contracts;
    }

    /**
     * <p>
     * 描述：规范手机号码，只保留数字；不以+86或1开头时返回null
     * </p>
     *
     * @param mobile
     * @return
     */
    private static String normalizePhone(String mobile) {
        // Null or empty input yields null, and both loaders skip that row.
        if (TextUtils.isEmpty(mobile)) {
            return null;
        }
        boolean interceptedPrefix = mobile.startsWith("+86");
        if (interceptedPrefix) {
            // Drops "+86" and keeps only the digits; the rest must start with "1". Example:
            // "+86 138-0000-0000" becomes "13800000000".
            mobile = mobile.substring(3);
            String mobileNO = "";
            for (int j = 0; j < mobile.length(); j++) {
                if (mobile.charAt(j) >= '0' && mobile.charAt(j) <= '9') {
                    mobileNO += mobile.charAt(j);
                }
            }
            return mobileNO.startsWith("1") ? mobileNO : null;
        } else {
            // Without the +86 prefix the raw text itself must start with '1'. Example: "138 0000
            // 0000" becomes "13800000000", while "021-12345678" returns null.
            boolean normal = mobile.startsWith("1");
            if (normal) {
                String mobileNO = "";
                for (int j = 0; j < mobile.length(); j++) {
                    if (mobile.charAt(j) >= '0' && mobile.charAt(j) <= '9') {
                        mobileNO += mobile.charAt(j);
                    }
                }
                return mobileNO;
            } else {
                return null;
            }
        }
    }

    /**
     * <p>
     * 描述：loadContractsFromPhone
     * </p>
     *
     * @param context
     * @return
     */
    private static List<Contract> getPhoneContracts(Context context) {
        List<Contract> list = new ArrayList<Contract>();
        try {
            // Columns follow contactProjection: 0 is the name, 1 the number, 2 the photo id and 3
            // the contact id.
            Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, contactProjection, null, null, null);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(1);
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                String personName = cursor.getString(0);
                cursor.getLong(3);
                cursor.getLong(2);
                Contract contract = new Contract();
                contract.setContactName(personName);
                // normalizePhone returns null for numbers that do not start with 1 or +86, and the
                // empty check below drops those rows.
                phoneNumber = normalizePhone(phoneNumber);
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                contract.setPhoneNumber(phoneNumber);
                // 汉字转换成拼音
                String selling = TextUtils.isEmpty(contract.getContactName()) ? "" : characterParser.getSelling(contract.getContactName());
                // The first pinyin character, upper-cased, becomes the sort key; an empty name or
                // empty pinyin gives "#".
                String sortString = TextUtils.isEmpty(selling) ? "#" : selling.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    contract.setSortLetters(sortString.toUpperCase());
                } else {
                    contract.setSortLetters("#");
                }
                list.add(contract);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * <p>
     * 描述：loadContractsFromSIM
     * </p>
     *
     * @param context
     */
    private static List<Contract> getSimContracts(Context context) {
        List<Contract> list = new ArrayList<Contract>();
        try {
            // 读取SIM卡手机号
            Uri adn = Uri.parse("content://icc/adn");
            // The SIM query reuses contactProjection and reads the name at index 0 and the number
            // at index 1, the same as the phone query.
            Cursor cursor = context.getContentResolver().query(adn, contactProjection, null, null, null);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(1);
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                String personName = cursor.getString(0);
                Contract contract = new Contract();
                contract.setContactName(personName);
                phoneNumber = normalizePhone(phoneNumber);
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                contract.setPhoneNumber(phoneNumber);
                // 汉字转换成拼音
                String selling = TextUtils.isEmpty(contract.getContactName()) ? "" : characterParser.getSelling(contract.getContactName());
                String sortString = TextUtils.isEmpty(selling) ? "#" : selling.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    contract.setSortLetters(sortString.toUpperCase());
                } else {
                    contract.setSortLetters("#");
                }
                list.add(contract);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Drops a leading "+86" and keeps only the ASCII digits, without checking any prefix. Example:
     * "+86 138-0000-0000" gives "13800000000". Empty input gives "".
     */
    public static String stripNonDigits(String telPhone) {
        if (TextUtils.isEmpty(telPhone)) {
            return "";
        }
        if (telPhone.startsWith("+86")) {
            telPhone = telPhone.substring(3, telPhone.length());
        }
        String numberChars = "0123456789";
        String cleanNumber = "";

        for (int x = 0; x < telPhone.length(); x++) {
            String c = telPhone.charAt(x) + "";
            if (numberChars.contains(c)) {
                cleanNumber += telPhone.charAt(x);
            }
        }

        return cleanNumber;
    }


    /**
     * <p>
     * 描述：pickContact
     * </p>
     *
     * @param activity
     */
    public static void pickContact(Activity activity) {
        Intent intent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The request code is fixed at 1284, so the activity's onActivityResult must compare
        // against that same value.
        int PICK_CONTACT = 1284;
        activity.startActivityForResult(intent2, PICK_CONTACT);
    }

    /**
     * <p>
     * 描述：pickContact
     * </p>
     *
     * @param activity
     * @param fromContact
     */
    public static void pickContactForResult(Activity activity, int fromContact) {
        // The caller chooses the request code and must match it in onActivityResult.
        Intent intent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        activity.startActivityForResult(intent2, fromContact);
    }

}
