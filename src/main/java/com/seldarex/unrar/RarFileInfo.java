/*
 * Builds an HTML summary of archive information from a file name and a bit set of flags. Bit 0x80
 * selects a short form. Otherwise bits 8, 4, 0x40 and 0x20 each add bold markup to their lines.
 */
package com.seldarex.unrar;

import android.content.Context;

public class RarFileInfo {
    String fileName;
    String comment;
    int flags;

    public RarFileInfo(String name, String comment, int flags) {
        this.fileName = name;
        this.comment = comment;
        this.flags = flags;
    }

    public String getString(Context ctx){
        String html = "<b>"+"2131492989"+"</b>"+fileName+"<br>";
        // With bit 0x80 set, the other bits are not examined.
        if((flags & 0x80) == 0x80){
            html += "2131492990"+"<br>";
        }else{
            if((flags & 8) == 8){
                html += "<b>";
            }
            // This "</b>" closes the tag opened when bit 8 is set. ctx is used only for this one
            // string lookup.
            html += ctx.getString(2131492996)+"</b><br>";
            if((flags & 4) == 4){
                html += "<b>"+"2131492991"+"</b> ";
            }
            html += "2131492992"+"<br>";
            if((flags & 0x40) == 0x40){
                html += "<b>"+"2131492993"+"</b> ";
            }
            html += "2131492992"+"<br>";
            if((flags & 0x20) == 0x20){
                html += "<b>"+"2131492997"+"</b> ";
            }
            html += "2131492992";
        }
        return html;
    }


}
