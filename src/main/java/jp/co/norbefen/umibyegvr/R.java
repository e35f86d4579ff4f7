package jp.co.norbefen.umibyegvr;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int colorAccent = 0x7f060000;
        public static final int colorPrimary = 0x7f060001;
        public static final int colorPrimaryDark = 0x7f060002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class id {
        public static final int activity_main = 0x7f090000;
        public static final int sample_text = 0x7f090001;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f020000;
    }
    public static final class raw {
        public static final int desktop = 0x7f040000;
        public static final int se_catch_enemy = 0x7f040001;
        public static final int se_danball_open = 0x7f040002;
        public static final int se_door_close = 0x7f040003;
        public static final int se_door_open = 0x7f040004;
        public static final int se_ene_in = 0x7f040005;
        public static final int se_ene_out = 0x7f040006;
        public static final int se_foot_sw_off = 0x7f040007;
        public static final int se_foot_sw_on = 0x7f040008;
        public static final int se_get_ruck = 0x7f040009;
        public static final int se_hari_fire = 0x7f04000a;
        public static final int se_hari_fix = 0x7f04000b;
        public static final int se_hari_ready = 0x7f04000c;
        public static final int se_hari_swim = 0x7f04000d;
        public static final int se_in_enemy = 0x7f04000e;
        public static final int se_jump_otama = 0x7f04000f;
        public static final int se_kaeru_croak = 0x7f040010;
        public static final int se_kaki_impact = 0x7f040011;
        public static final int se_landing_otama = 0x7f040012;
        public static final int se_lay_eggs = 0x7f040013;
        public static final int se_lure_fix_con = 0x7f040014;
        public static final int se_lure_fix_ene = 0x7f040015;
        public static final int se_lure_fix_steel = 0x7f040016;
        public static final int se_lure_linebreak = 0x7f040017;
        public static final int se_lure_shoot = 0x7f040018;
        public static final int se_motion_end = 0x7f040019;
        public static final int se_motion_start = 0x7f04001a;
        public static final int se_motion_tick_a0 = 0x7f04001b;
        public static final int se_motion_tick_a1 = 0x7f04001c;
        public static final int se_motion_tick_b0 = 0x7f04001d;
        public static final int se_motion_tick_b1 = 0x7f04001e;
        public static final int se_mw_alarm = 0x7f04001f;
        public static final int se_mw_door_op = 0x7f040020;
        public static final int se_otama_reduce = 0x7f040021;
        public static final int se_piyo = 0x7f040022;
        public static final int se_ply_dead_comp = 0x7f040023;
        public static final int se_ply_dead_cont = 0x7f040024;
        public static final int se_ply_ladder_sak = 0x7f040025;
        public static final int se_ply_run_con_l = 0x7f040026;
        public static final int se_ply_run_leaf_l = 0x7f040027;
        public static final int se_ply_run_leaf_r = 0x7f040028;
        public static final int se_shotgun = 0x7f040029;
        public static final int se_sht_donguri = 0x7f04002a;
        public static final int se_splash_lg = 0x7f04002b;
        public static final int se_splash_md = 0x7f04002c;
        public static final int se_splash_sm = 0x7f04002d;
        public static final int se_sys_cancel = 0x7f04002e;
        public static final int se_sys_enter = 0x7f04002f;
        public static final int se_sys_select_lg = 0x7f040030;
        public static final int se_sys_select_sm = 0x7f040031;
        public static final int se_tarai_impact2 = 0x7f040032;
        public static final int se_trampoline_atk2 = 0x7f040033;
        public static final int se_trampoline_rel = 0x7f040034;
        public static final int umi3_m1 = 0x7f040035;
        public static final int umi3_m2 = 0x7f040036;
        public static final int umi3_m3 = 0x7f040037;
        public static final int umi3_m4 = 0x7f040038;
        public static final int umi3_t1 = 0x7f040039;
        public static final int umi3_t2 = 0x7f04003a;
        public static final int umi3_t3 = 0x7f04003b;
        public static final int umi3_t4 = 0x7f04003c;
        public static final int umi_m02 = 0x7f04003d;
        public static final int umi_m04 = 0x7f04003e;
        public static final int umi_p01 = 0x7f04003f;
        public static final int umi_p02 = 0x7f040040;
        public static final int umi_p03 = 0x7f040041;
        public static final int umi_p04 = 0x7f040042;
        public static final int umi_t01 = 0x7f040043;
        public static final int umis_ed = 0x7f040044;
        public static final int umis_go = 0x7f040045;
        public static final int umis_m1 = 0x7f040046;
        public static final int umis_m2 = 0x7f040047;
        public static final int umis_op = 0x7f040048;
        public static final int umis_t1 = 0x7f040049;
        public static final int umis_t2 = 0x7f04004a;
    }
    public static final class string {
        public static final int app_name = 0x7f070000;
    }
    public static final class style {
        public static final int AppTheme = 0x7f080000;
    }
}
