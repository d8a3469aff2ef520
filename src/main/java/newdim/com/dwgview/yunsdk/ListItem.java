/*
 * Holds one file's data for a list row; the constructor sets only the File, leaving the text
 * fields null.
 */
package newdim.com.dwgview.yunsdk;

import java.io.File;

//列表项的JavaBean类，用与将数据放入列表中
public class ListItem {
    public String mName; //文件名
    public String mPathWithoutName; //文件路径，不包含文件名
    public String mDatetime; //文件修改时间
    public String mSize; //文件大小
    public File mFile = null;
    /**
     * Both flags start false; nothing here sets them.
     */
    public boolean isChecked;
    public boolean isGrayShow;

    public ListItem(File files) {
        mFile = files;
    }
}
