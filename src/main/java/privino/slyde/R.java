package privino.slyde;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int actionbar_background_blue=0x7f040003;
        public static final int actionbar_background_dark=0x7f040002;
        public static final int actionbar_background_green=0x7f040004;
        public static final int actionbar_background_light=0x7f040001;
        public static final int category=0x7f040008;
        public static final int dark_transparant=0x7f04000c;
        public static final int drag_active_color=0x7f040005;
        public static final int grey=0x7f04000a;
        public static final int pressed_example=0x7f040000;
        public static final int selected_category=0x7f040006;
        public static final int text_tab_selected=0x7f04000d;
        public static final int text_tab_unselected=0x7f04000e;
        public static final int transparant=0x7f04000b;
        public static final int white=0x7f040009;
        public static final int window_background_color=0x7f040007;
    }
    public static final class drawable {
        public static final int button=0x7f020000;
        public static final int button_add_app_pressed=0x7f020001;
        public static final int button_add_app_unpressed=0x7f020002;
        public static final int button_button_blank=0x7f020003;
        public static final int button_focused=0x7f020004;
        public static final int button_pressed=0x7f020005;
        public static final int button_unpressed=0x7f020006;
        public static final int floating3=0x7f020007;
        public static final int floating4=0x7f020008;
        public static final int floating5=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int main_bubble=0x7f02000b;
        public static final int popup=0x7f02000c;
        public static final int pressed_main_bubble=0x7f02000d;
        public static final int setting_button=0x7f02000e;
        public static final int settings=0x7f02000f;
        public static final int span_1=0x7f020010;
        public static final int span_2=0x7f020011;
        public static final int span_3=0x7f020012;
        public static final int span_4=0x7f020013;
        public static final int transparent=0x7f020014;
        public static final int white_icon=0x7f020015;
    }
    public static final class id {
        public static final int applistview=0x7f070014;
        public static final int backgroundCheck=0x7f07001a;
        public static final int backgroundText=0x7f070019;
        public static final int bootCheck=0x7f070018;
        public static final int bootText=0x7f070017;
        public static final int btnSettings=0x7f07000f;
        public static final int btnStartService=0x7f07000d;
        public static final int btnStopService=0x7f07000e;
        public static final int bubblesetting=0x7f070001;
        public static final int container=0x7f070002;
        public static final int imageView1=0x7f070013;
        public static final int imageView2=0x7f070015;
        public static final int itemIcon=0x7f070010;
        public static final int itemName=0x7f070011;
        public static final int ivBubble0=0x7f070000;
        public static final int ivBubble1=0x7f070005;
        public static final int ivBubble2=0x7f070007;
        public static final int ivBubble3=0x7f07000a;
        public static final int ivBubble4=0x7f07000c;
        public static final int layoutBubble0=0x7f070003;
        public static final int layoutBubble1=0x7f070004;
        public static final int layoutBubble2=0x7f070006;
        public static final int layoutBubble3=0x7f070009;
        public static final int layoutBubble4=0x7f07000b;
        public static final int layoutMainBubble=0x7f070008;
        public static final int pager=0x7f07001c;
        public static final int textFooter=0x7f070016;
        public static final int textHeader=0x7f070012;
        public static final int valider=0x7f07001b;
    }
    public static final class layout {
        public static final int bubble=0x7f030000;
        public static final int bubble_setting=0x7f030001;
        public static final int item=0x7f030002;
        public static final int popup=0x7f030003;
        public static final int settings_activity=0x7f030004;
        public static final int span_four=0x7f030005;
        public static final int span_one=0x7f030006;
        public static final int span_three=0x7f030007;
        public static final int span_two=0x7f030008;
        public static final int splash=0x7f030009;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
