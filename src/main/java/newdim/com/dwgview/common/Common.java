/*
 * Static helpers: one reads a picked contact's display name and first phone number from the
 * contacts provider, and the other pulls the page file name out of a web address.
 */
package newdim.com.dwgview.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class Common {
    //获得手机联系人
    public  static String[] getPhoneContacts(Context context,Uri uri){
        // Slot 0 holds the name, slot 1 the number; slot 1 stays null when the phone query returns
        // no cursor or no row.
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cResolver = context.getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cResolver.query(uri, null, null, null, null);
        // A null cursor makes the method return null rather than an array; both cursors are closed
        // in finally blocks, even when reading throws.
        if (cursor != null) {
            try {
                cursor.moveToFirst();

                //取得联系人姓名
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                contact[0] = cursor.getString(nameFieldColumnIndex);

                //取得电话号码
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Phone rows are filtered by the _ID read from the first cursor, and only the
                // first matching row is read.
                Cursor phone = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
                if(phone!=null)
                {
                    try {
                        if (phone.moveToFirst()) {
                            contact[1]= phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                    } finally {
                        phone.close();
                    }
                }
            } finally {
                cursor.close();
            }
            return contact;
        }
        else {
            return  null;
        }

    }

    /**
     * 根据WebUrl获取页面名
     */
    public static String getPageNameByWebUrl(String url)
    {
        if(url == null)
        {
            return "";
        }

        String[] str = url.split("/");
        String last = "";
        // Segments are scanned left to right, and the first one holding .aspx or .html past its
        // first character wins, cut right after the extension: a/b/page.aspx?id=3 gives page.aspx.
        // The check after the loop catches a last segment that is exactly .aspx or .html, which
        // the index test skips.
        for(int i=0;i<str.length;i++)
        {
            last = str[i];
            if(last.indexOf(".aspx") >0)
                return last.substring(0,last.indexOf(".aspx")) + ".aspx";
            else if(last.indexOf(".html") >0)
                return last.substring(0,last.indexOf(".html")) + ".html";
        }

        if(last.endsWith(".aspx") || last.endsWith(".html")) {
            return last;
        }
        return "";
    }
}
