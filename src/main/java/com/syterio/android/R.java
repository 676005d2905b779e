package com.syterio.android;

public final class R {
    private R() {}

    public static final class array {
        public static final int collisionPolicy=0x7f010000;
        public static final int collisionPolicyValues=0x7f010001;
        public static final int forceCalculator=0x7f010002;
        public static final int forceCalculatorValues=0x7f010003;
        public static final int friction=0x7f010004;
        public static final int frictionValues=0x7f010005;
        public static final int gStrength=0x7f010006;
        public static final int gStrengthValues=0x7f010007;
        public static final int particleMass=0x7f010008;
        public static final int particleMassValues=0x7f010009;
        public static final int pcolor=0x7f01000a;
        public static final int pcolorValues=0x7f01000b;
        public static final int simAreaValues=0x7f01000c;
        public static final int simulationArea=0x7f01000d;
        public static final int tailLength=0x7f01000e;
        public static final int tailLengthValues=0x7f01000f;

        private array() {}
    }
    public static final class color {
        public static final int gray=0x7f020000;

        private color() {}
    }
    public static final class drawable {
        public static final int accelerometer=0x7f030000;
        public static final int antistar=0x7f030001;
        public static final int antistar2=0x7f030002;
        public static final int antistar3=0x7f030003;
        public static final int bh=0x7f030004;
        public static final int bh2=0x7f030005;
        public static final int buttonbg=0x7f030006;
        public static final int center=0x7f030007;
        public static final int cross=0x7f030008;
        public static final int file=0x7f030009;
        public static final int folder=0x7f03000a;
        public static final int ic_btn_round_more_normal=0x7f03000b;
        public static final int ic_menu_archive=0x7f03000c;
        public static final int ic_menu_gallery=0x7f03000d;
        public static final int ic_menu_info_details=0x7f03000e;
        public static final int ic_menu_preferences=0x7f03000f;
        public static final int ic_menu_refresh=0x7f030010;
        public static final int ic_menu_save=0x7f030011;
        public static final int icon=0x7f030012;
        public static final int pan=0x7f030013;
        public static final int repel=0x7f030014;
        public static final int seekbarprogress=0x7f030015;
        public static final int settings=0x7f030016;
        public static final int shoot=0x7f030017;
        public static final int shootanti=0x7f030018;
        public static final int shootstatic=0x7f030019;
        public static final int star=0x7f03001a;
        public static final int star2=0x7f03001b;
        public static final int star3=0x7f03001c;
        public static final int staticstar=0x7f03001d;
        public static final int staticstar2=0x7f03001e;
        public static final int staticstar3=0x7f03001f;
        public static final int tail=0x7f030020;
        public static final int thumb=0x7f030021;
        public static final int velocity=0x7f030022;
        public static final int wall=0x7f030023;
        public static final int zoom=0x7f030024;

        private drawable() {}
    }
    public static final class id {
        public static final int about=0x7f040000;
        public static final int about_content=0x7f040001;
        public static final int about_info=0x7f040002;
        public static final int about_info_settings=0x7f040003;
        public static final int about_info_settings_area=0x7f040004;
        public static final int about_info_settings_background=0x7f040005;
        public static final int about_info_settings_blackhole=0x7f040006;
        public static final int about_info_settings_boundaries=0x7f040007;
        public static final int about_info_settings_collisions=0x7f040008;
        public static final int about_info_settings_effects=0x7f040009;
        public static final int about_info_settings_gravity=0x7f04000a;
        public static final int about_info_settings_mesh=0x7f04000b;
        public static final int about_info_settings_method=0x7f04000c;
        public static final int about_info_settings_particles=0x7f04000d;
        public static final int about_info_settings_particlesize=0x7f04000e;
        public static final int about_info_settings_tail=0x7f04000f;
        public static final int accelButton=0x7f040010;
        public static final int bhPicker=0x7f040011;
        public static final int buttons=0x7f040012;
        public static final int fdButtonCancel=0x7f040013;
        public static final int fdButtonCreate=0x7f040014;
        public static final int fdButtonNew=0x7f040015;
        public static final int fdButtonSelect=0x7f040016;
        public static final int fdEditTextFile=0x7f040017;
        public static final int fdLinearLayoutCreate=0x7f040018;
        public static final int fdLinearLayoutList=0x7f040019;
        public static final int fdLinearLayoutSelect=0x7f04001a;
        public static final int fdrowimage=0x7f04001b;
        public static final int fdrowtext=0x7f04001c;
        public static final int fps=0x7f04001d;
        public static final int fpsButton=0x7f04001e;
        public static final int glsurfaceview=0x7f04001f;
        public static final int item_about=0x7f040020;
        public static final int item_loadxml=0x7f040021;
        public static final int item_restart=0x7f040022;
        public static final int item_savexml=0x7f040023;
        public static final int item_settings=0x7f040024;
        public static final int linearLayout1=0x7f040025;
        public static final int menuButton=0x7f040026;
        public static final int ncount=0x7f040027;
        public static final int panButton=0x7f040028;
        public static final int path=0x7f040029;
        public static final int radioButton1=0x7f04002a;
        public static final int radioButton2=0x7f04002b;
        public static final int radioButton3=0x7f04002c;
        public static final int relativeLayout01=0x7f04002d;
        public static final int repelButton=0x7f04002e;
        public static final int resetCameraButton=0x7f04002f;
        public static final int shootButton=0x7f040030;
        public static final int starPicker=0x7f040031;
        public static final int starRB1=0x7f040032;
        public static final int starRB2=0x7f040033;
        public static final int starRB3=0x7f040034;
        public static final int tailButton=0x7f040035;
        public static final int textInfo=0x7f040036;
        public static final int textViewFilename=0x7f040037;
        public static final int velocity=0x7f040038;
        public static final int velocitySeekbar=0x7f040039;
        public static final int velocityText=0x7f04003a;
        public static final int wallButton=0x7f04003b;

        private id() {}
    }
    public static final class layout {
        public static final int about=0x7f050000;
        public static final int bhpicker=0x7f050001;
        public static final int file_dialog_main=0x7f050002;
        public static final int file_dialog_row=0x7f050003;
        public static final int main=0x7f050004;
        public static final int starpicker=0x7f050005;

        private layout() {}
    }
    public static final class menu {
        public static final int game_menu=0x7f060000;

        private menu() {}
    }
    public static final class string {
        public static final int about=0x7f070000;
        public static final int abouttitle=0x7f070001;
        public static final int app_name=0x7f070002;
        public static final int author=0x7f070003;
        public static final int cancel=0x7f070004;
        public static final int cant_read_folder=0x7f070005;
        public static final int create=0x7f070006;
        public static final int donate=0x7f070007;
        public static final int err=0x7f070008;
        public static final int file_name=0x7f070009;
        public static final int fps=0x7f07000a;
        public static final int hello=0x7f07000b;
        public static final int info=0x7f07000c;
        public static final int info_accelerometer=0x7f07000d;
        public static final int info_center=0x7f07000e;
        public static final int info_fps=0x7f07000f;
        public static final int info_load=0x7f070010;
        public static final int info_pan=0x7f070011;
        public static final int info_repel=0x7f070012;
        public static final int info_save=0x7f070013;
        public static final int info_settings=0x7f070014;
        public static final int info_settings_area=0x7f070015;
        public static final int info_settings_background=0x7f070016;
        public static final int info_settings_blackhole=0x7f070017;
        public static final int info_settings_boundaries=0x7f070018;
        public static final int info_settings_collisions=0x7f070019;
        public static final int info_settings_effects=0x7f07001a;
        public static final int info_settings_gravity=0x7f07001b;
        public static final int info_settings_mesh=0x7f07001c;
        public static final int info_settings_method=0x7f07001d;
        public static final int info_settings_particles=0x7f07001e;
        public static final int info_settings_particlesize=0x7f07001f;
        public static final int info_settings_tail=0x7f070020;
        public static final int info_shoot=0x7f070021;
        public static final int info_tail=0x7f070022;
        public static final int info_velocity=0x7f070023;
        public static final int info_wall=0x7f070024;
        public static final int info_zoom=0x7f070025;
        public static final int layout_vel=0x7f070026;
        public static final int link=0x7f070027;
        public static final int location=0x7f070028;
        public static final int lorem_ipsum=0x7f070029;
        public static final int menu_about=0x7f07002a;
        public static final int menu_loadxml=0x7f07002b;
        public static final int menu_restart=0x7f07002c;
        public static final int menu_resume=0x7f07002d;
        public static final int menu_savexml=0x7f07002e;
        public static final int menu_settings=0x7f07002f;
        public static final int name_pan=0x7f070030;
        public static final int nnew=0x7f070031;
        public static final int no_data=0x7f070032;
        public static final int noblackhole=0x7f070033;
        public static final int ok=0x7f070034;
        public static final int pref_nparticles=0x7f070035;
        public static final int profile_image=0x7f070036;
        public static final int select=0x7f070037;
        public static final int settings_bg_color_confirm=0x7f07003a;
        public static final int settings_bg_color_dialog=0x7f07003b;
        public static final int settings_default_color_confirm=0x7f07003c;
        public static final int settings_summary=0x7f070038;
        public static final int settings_title=0x7f070039;

        private string() {}
    }
    public static final class style {
        public static final int PreferencesStyle=0x7f080000;

        private style() {}
    }
    public static final class xml {
        public static final int preferences=0x7f090000;

        private xml() {}
    }
}
