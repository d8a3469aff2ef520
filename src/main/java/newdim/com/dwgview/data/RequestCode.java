/*
 * Maps each request kind to a fixed integer, with every constant supplying its number through its
 * own getCode override.
 */
package newdim.com.dwgview.data;

public enum RequestCode {
    OK {
        @Override
        public int getCode() {
            return 0;
        }
    },
    //获取通讯录
    pickPhoneContacts(){
        @Override
        public int getCode() {
            return 1;
        }
    },
    // 图片选择
    PickPhoto() {
        @Override
        public int getCode() {
            return 105;
        }
    },
    // 拍照
    TakePhoto() {
        @Override
        public int getCode() {
            return 106;
        }
    },
    // 图片选择剪切
    PickPhoto_crop(){
        @Override
        public int getCode() {
            return 107;
        }
    },
    // 拍照剪切
    TakePhoto_crop(){
        @Override
        public int getCode() {
            return 108;
        }
    },
    //裁剪
    clip_image(){
        @Override
        public int getCode() {
            return 109;
        }
    },
    // 视频选择
    PickVideo() {
        @Override
        public int getCode() {
            return 110;
        }
    },
    // 文件选择
    PickFile() {
        @Override
        public int getCode() {
            return 111;
        }
    },
    // h5文件选择
    PickH5File() {
        @Override
        public int getCode() {
            return 112;
        }
    },


    //百度上传
    baiduUplaod(){
        @Override
        public int getCode() {
            return 123;
        }
    },
    WXPay() {
        @Override
        public int getCode() {
            return 130;
        }
    },
    AliPay() {
        @Override
        public int getCode() {
            return 131;
        }
    },
    Scan_qrcode(){
        @Override
        public int getCode() {
            return 120;
        }
    };
    /**
     * Codes are set per constant, not by declaration order. PickPhoto is the third constant but
     * returns 105, and Scan_qrcode, declared last, returns 120. Nothing checks that codes differ,
     * so a new constant needs a number not already used.
     */
    public abstract int getCode();
}
