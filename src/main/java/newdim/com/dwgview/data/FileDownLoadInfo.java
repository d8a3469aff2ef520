/*
 * Serializable record of one downloaded item's identifiers, name, image link and date string.
 * Because it declares no serialVersionUID, changing its fields changes the computed one and breaks
 * reading older serialized copies.
 */
package newdim.com.dwgview.data;

import java.io.Serializable;

public class FileDownLoadInfo implements Serializable {

    public String appId;
    public String cfgName;
    public int productId;
    public String productName;
    public String imgUrl;
    public String dateStr;

    public FileDownLoadInfo(String appId, String cfgName,int productId,String productName,String imgUrl,String dateStr){
        this.appId = appId;
        this.cfgName = cfgName;
        this.productId = productId;
        this.productName = productName;
        this.imgUrl = imgUrl;
        this.dateStr = dateStr;
    }

    public FileDownLoadInfo(){

    }
}
