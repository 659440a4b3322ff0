package com.oroinc.net.smtp.mail;

/**
 * Title: MIME Type
 * Description:
 *              MIME Type and Encoding-Format for file extentions
 *                    Supported file format :
 *              .txt  => 7bit,    text/plain
 *              .csv  => 7bit,    text/plain
 *              .xml  => 7bit,    text/xml
 *              .html => 7bit,    text/html
 *              .htm  => 7bit,    text/html
 *              .jpg  => base64,  image/jpeg
 *              .jpeg => base64,  image/jpeg
 *              .gif  => base64,  image/gif
 *              .bmp  => base64,  image/bmp
 *              .png  => base64,  image/png
 *              .tif  => base64,  image/tiff
 *              .tiff => base64,  image/tiff
 *              .exe  => base64,  application/x-msdownload
 *              .zip  => base64,  application/x-zip-compressed
 *              .xls  => base64,  application/vnd.ms-excel
 *              .pdf  => base64,  application/pdf
 *              .doc  => base64,  application/msword
 *                   Other extensions will produce this mime :
 *              ""  => base64,  application/octet-stream (unknown data)
 */
public class MIMEType {
/**
* Indexes of MIME data in a MIME table row
*/
  private final static int EXTENSION   = 0;
  private final static int ENCODING    = 1;
  private final static int MIMETYPE    = 2;
  private final static int DISPOSITION = 3;
  /**
   * Row used when no extension matches; the catch-all row must stay at this index.
   */
  private final static int DEFAULT_MIME= 0;
/**
 * Core MIME database table
 *   (0) File Extension
 *   (1) Encoding
 *   (2) MIME Type
 *   (3) Disposition (inline or attachment)
 * ONLY THE FIRST ROW MAY CONTAIN "" AS
 * FILE EXTENSION (default MIME type)
 */
    private static String MIME [][] = {
    /* Extension  Encoding     MIME Type                  Inline/Attached */
    {"",          "base64",    "application/octet-stream","attachment"    },
    {".exe",      "base64",    "application/x-msdownload","attachment"    },
    {".zip",      "base64",    "application/x-zip-compressed","attachment"},
    {".xls",      "base64",    "application/vnd.ms-excel","attachment"    },
    {".pdf",      "base64",    "application/pdf",         "attachment"    },
    {".doc",      "base64",    "application/msword",      "attachment"    },
    {".txt",      "7bit",      "text/plain",              "attachment"    },
    {".csv",      "7bit",      "text/plain",              "attachment"    },
    {".xml",      "7bit",      "text/xml",                "attachment"    },
    {".html",     "7bit",      "text/html",               "attachment"    },
    {".htm",      "7bit",      "text/html",               "attachment"    },
    {".gif",      "base64",    "image/gif",               "inline"        },
    {".jpeg",     "base64",    "image/jpeg",              "inline"        },
    {".jpg",      "base64",    "image/jpeg",              "inline"        },
    {".bmp",      "base64",    "image/bmp",               "inline"        },
    {".png",      "base64",    "image/png",               "inline"        },
    {".tif",      "base64",    "image/tiff",              "inline"        },
    {".tiff",     "base64",    "image/tiff",              "inline"        }
  };
/**
 * Html tags
 */
    private static String HTMLTags [] = {
    "<html>",
    "<body>",
    "<br>",
    "<i>",
    "<b>",
    "<p>",
    "<hr>",
    "<ahref",
    "<!--",
    "<center>",
    "<font",
    "<table",
    "<img"
  };
/**
 * Message type will be 'text/plain' if no HTML tag is found in the
 * content or 'text/html' otherwise.
 * Use this method to know
 * content Mime Type
 * @return MIME Type for content mail
 */
  public static String getMessageMIMEType (String content) {
    // remove text noise to maximize recogn.
    String contentLowercase = content.toLowerCase();
    // Only spaces are removed, not tabs or line breaks. Combined with lowercasing, "<A HREF="
    // becomes "<ahref=", which is why the tag list spells "<ahref" without a space.
    String contentSquezeed = "";
    for (int i=0; i<contentLowercase.length(); i++) {
        if (contentLowercase.charAt(i) != ' ') {
            contentSquezeed = contentSquezeed + contentLowercase.charAt(i);
        }
    }
    // search html tags in content
    boolean htmlDetected = false;
    // Stops at the first tag found; any single match makes the content HTML, e.g. "x <br> y" gives
    // "text/html".
    for (int i=0; i<HTMLTags.length && !htmlDetected; i++) {
        if (contentSquezeed.indexOf (HTMLTags [i]) > -1) {
            htmlDetected = true;
        }
    }
    if (htmlDetected) {
        return "text/html";
    }
    else {
        return "text/plain";
    }
  }
/**
 * @return MIME type for a file extension
 */
  public static String getMIMEType (String extension) {
      // The extension must include its leading dot, as Attachment supplies it; "jpg" without the
      // dot falls to the default row.
      return getMIME (extension, MIMETYPE);
  }
  public static String getEncodingFormat (String extension) {
      return getMIME (extension, ENCODING);
  }
  public static String getDisposition (String extension) {
      return getMIME (extension, DISPOSITION);
  }
  private static String getMIME (String extension, int dataType) {
      String ret          = ""   ;
      boolean foundObject = false;
      // The first matching row wins, so a later duplicate extension would never be used.
      for (int i=0; i<MIME.length && !foundObject; i++) {
          // Case-insensitive, so ".JPG" finds the ".jpg" row; "" matches row 0 directly, giving
          // the same values as the default.
          if (extension.equalsIgnoreCase (MIME[i][0])) {
              foundObject = true;
              ret = MIME[i][dataType];
          }
      }
      if (!foundObject) {
          // Unknown extensions such as ".gz" get base64, application/octet-stream and attachment.
          ret = MIME [DEFAULT_MIME][dataType];
      }
      return ret;
  }
}
