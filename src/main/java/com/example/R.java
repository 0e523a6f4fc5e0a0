package com.example;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131099682;

    public static int ic_launcher_background = 2131099714;

    public static int purple_200 = 2131099737;

    public static int purple_500 = 2131099738;

    public static int purple_700 = 2131099739;

    public static int teal_200 = 2131099752;

    public static int teal_700 = 2131099753;

    public static int white = 2131099758;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131230846;

    public static int ic_launcher_foreground = 2131230847;

    public static int splash_logo = 2131230864;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689502;

    public static int default_web_client_id = 2131689534;
  }

  public static final class style {
    private style() {}

    public static int Theme_MyApplication = 2131755280;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    public static int file_paths = 2131886082;
  }
}
