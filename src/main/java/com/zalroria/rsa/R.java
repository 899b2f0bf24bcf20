package com.zalroria.rsa;

public final class R
{
    public static final class layout
    {
        public static final int main = 2131492931;
    }
    public static final class drawable
    {
        public static final int icon = 2131230869;
    }
    
    public static final class string
    {
        public static final int app_name = 2131689538;
        public static final int hello    = 2131689630;
    }       
}
