package com.yw.lib.view.propocol;

public final class R {
    private R() {
    }

    public static final class color {

        public static final int sy_switch_continue_default = 0x7f04005e;

        public static final int sy_switch_continue_pressed = 0x7f04005f;
        /**
         * 默认透明色
         */
        public static final int wx_default_transparency_color = 0x7f040069;
        /**
         * 默认背景颜色
         */
        public static final int default_background_color = 0x7f040029;
        /**
         * 默认主色调
         */
        public static final int wx_default_primary_color = 0x7f040068;

        private color() {
        }
    }

    public static final class dimen {

        /**
         * 悬浮窗默认圆角
         */
        public static final int wx_default_smali_window_corner_radius = 0x7f050075;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int sy_line_ysmdsl = 0x7f06007e;
        public static final int sy_line_dhcl = 0x7f06007d;
        public static final int sy_btn_ysmdsl_left = 0x7f06006e;
        public static final int sy_btn_ysmdsl_right = 0x7f06006f;
        public static final int sy_btn_dhcl_left = 0x7f06006b;
        public static final int sy_btn_dhcl_right = 0x7f06006c;
        public static final int sy_tg2_white = 0x7f060086;
        /**
         * 用户指引
         */
        public static final int wx_user_guidance_bg = 0x7f060089;

        /**
         * 用户指引同意按钮背景
         */
        public static final int wx_user_guidance_btn_agree_bg = 0x7f06008a;
        /**
         * 用户指引不同意按钮背景
         */
        public static final int wx_user_guidance_btn_disagree_bg = 0x7f06008b;

        public static final int wx_user_guidance_dhcl_bg = 0x7f06008c;

        public static final int bg_protocol_splash = 0x7f060054;

        public static final int sy_switch_cancel_btn = 0x7f060081;

        public static final int sy_tg2_bg = 0x7f060083;
        public static final int sy_tg2_bg2 = 0x7f060084;
        public static final int sy_tg2_switch_switch_btn = 0x7f060085;

        public static final int shape_exit_ysmdsl = 0x7f060062;
        public static final int shape_text_dhmx = 0x7f060066;


        public static final int wxsy_dhmx_agree = 0x7f06008d;

        public static final int wxsy_dhmx_bg = 0x7f06008e;

        public static final int wxsy_dhmx_personmsg_text = 0x7f060090;

        public static final int wxsy_dhmx_refuse = 0x7f060091;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ll_guidance = 0x7f070087;

        public static final int ll_guidance_bottom = 0x7f070088;

        public static final int ll_guidance_content = 0x7f070089;
        public static final int mi_btn_close = 0x7f07008b;

        public static final int yw_mi_web_view = 0x7f07011a;


        /**
         * 同意按钮
         */
        public static final int btn_agree = 0x7f070032;
        /**
         * 拒绝按钮
         */
        public static final int btn_refuse = 0x7f070038;

        public static final int sl_guidance_content = 0x7f0700c0;
        public static final int tx_title = 0x7f07010b;
        /**
         * 描述文案
         */
        public static final int tv_content = 0x7f070107;

        /**隐私保护容器*/
        public static final int wx_protocol_container = 0x7f070116;
        /**隐私保护弹窗顶部视图*/
        public static final int wx_protocol_container_top_view = 0x7f070117;

        private id() {
        }
    }

    public static final class layout {
        public static final int iyw_lib_view_protocol_web = 0x7f09001f;

        public static final int iyw_lib_view_user_protocol = 0x7f090020;
        /**
         * 用户指引布局
         */
        public static final int wx_lib_view_guidance = 0x7f090040;

        public static final int wx_lib_view_guidance_dhcl = 0x7f090041;

        public static final int wx_lib_view_guidance_dhmx = 0x7f090042;

        public static final int wx_lib_view_guidance_ysmdsl = 0x7f090047;
        /**
         * 拒绝授权布局
         */
        public static final int wx_lib_view_guidance_disagree_tip = 0x7f090043;

        public static final int wx_lib_view_guidance_disagree_tip_dhcl = 0x7f090044;

        public static final int wx_lib_view_guidance_disagree_tip_dhmx = 0x7f090045;

        public static final int wx_lib_view_guidance_disagree_tip_ysmdsl = 0x7f090046;
        /**
         * 隐私保护弹窗容器
         */
        public static final int wx_lib_protocol_container = 0x7f09003f;

        private layout() {
        }
    }

    public static final class string {
        public static final int wx_person_provider_guidance_disagree_msg = 0x7f0b003b;

        public static final int wx_person_provider_guidance_welcome_msg = 0x7f0b003d;
        public static final int wx_person_provider_guidance_protocol_msg = 0x7f0b003c;

        private string() {
        }
    }

    public static final class style {
        public static final int user_protocol_activity = 0x7f0c0164;
        public static final int user_protocol_splash_activity = 0x7f0c0165;

        private style() {
        }
    }
}
