/*
 * Plain holder of one contact's mobile, real name, company, job and remark.
 */
package newdim.com.dwgview.common;

public class ContactInfo {
    public String mobile;
    public String realname;
    public String company;
    public String job;
    public String remark;
}
