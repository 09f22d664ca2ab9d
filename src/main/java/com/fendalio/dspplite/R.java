package com.fendalio.dspplite;

public final class R {

  private R() {
  }

  public static final class string {

    private string() {
    }

    public static int app_name = 2131623964;
  }

  public static final class style {

    private style() {
    }

    public static int AppTheme = 2131689483;
  }

  public static final class xml {

    private xml() {
    }

    public static int file_paths = 2131820544;
  }
}
