package com.melrivik.tunnelfree;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int depth_name=0x7f050006;
        public static final int depth_value=0x7f050007;
        public static final int rev_name=0x7f050004;
        public static final int rev_value=0x7f050005;
        public static final int speed_name=0x7f050000;
        public static final int speed_value=0x7f050001;
        public static final int texture_name=0x7f050002;
        public static final int texture_value=0x7f050003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int picon=0x7f020001;
        public static final int skin00=0x7f020002;
        public static final int skin01=0x7f020003;
        public static final int skin02=0x7f020004;
        public static final int skin03=0x7f020005;
        public static final int skin04=0x7f020006;
        public static final int skin05=0x7f020007;
        public static final int skin06=0x7f020008;
        public static final int skin07=0x7f020009;
        public static final int skin08=0x7f02000a;
        public static final int skin09=0x7f02000b;
        public static final int skin0a=0x7f02000c;
        public static final int skin0b=0x7f02000d;
        public static final int skin0c=0x7f02000e;
    }
    public static final class id {
        public static final int demo=0x7f070000;
        public static final int icon=0x7f070002;
        public static final int intro1=0x7f070003;
        public static final int mainLayout=0x7f070001;
        public static final int ok=0x7f070004;
        public static final int oslwlink=0x7f070006;
        public static final int rateus=0x7f070005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int prompt2=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int demo=0x7f060012;
        public static final int depthdesc=0x7f06000d;
        public static final int depthtitle=0x7f06000c;
        public static final int description=0x7f060002;
        public static final int donatedesc=0x7f06000f;
        public static final int donatetitle=0x7f06000e;
        public static final int hello=0x7f060000;
        public static final int oslwlink=0x7f060018;
        public static final int owndesc=0x7f060009;
        public static final int ownlwpdesc=0x7f060011;
        public static final int ownlwptitle=0x7f060010;
        public static final int owntitle=0x7f060008;
        public static final int rateus=0x7f060017;
        public static final int rateusdesc=0x7f060014;
        public static final int rateustitle=0x7f060013;
        public static final int revdesc=0x7f06000b;
        public static final int revtitle=0x7f06000a;
        public static final int setting=0x7f060016;
        public static final int settings=0x7f060007;
        public static final int speed_summary=0x7f060004;
        public static final int speed_title=0x7f060003;
        public static final int standalonehelp=0x7f060015;
        public static final int texture_summary=0x7f060006;
        public static final int texture_title=0x7f060005;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
        public static final int tunnel=0x7f040001;
    }
}
