/*
 * Supplies a fixed set of text styles through the TextStyle interface, so code that holds only a
 * TextStyle can read both a style key and a font path.
 */
package com.zoho.creator.a;

import com.google.zxing.client.android.TextStyle;

/**
 * Each constant pairs the style name returned by getName with its font file path under
 * proximanova/, returned by getFontName.
 */
public enum ProximaNovaTextStyle implements TextStyle {
	NORMAL("normal","proximanova/ProximaNova-Regular.otf"),
   LIGHT("light","proximanova/ProximaNova-Light.otf"),
   BOLD("bold","proximanova/ProximaNova-Bold.otf"),
   ITALIC("italic","proximanova/ProximaNovaRegularItalic.otf"),
   BLACK("black","proximanova/ProximaNova-Black.otf"),
   BOLD_ITALIC("boldItalic","proximanova/ProximaNova-BoldIt.otf"),
   EXTRA_BOLD("extraBold","proximanova/ProximaNova-Extrabold.otf"),
   LIGHT_ITALIC("lightItalic","proximanova/ProximaNova-LightItalic.otf"),
   SEMI_BOLD("semiBold","proximanova/ProximaNova-Semibold.otf"),
   SEMI_BOLD_ITALIC("semiBoldItalic","proximanova/ProximaNova-SemiboldItalic.otf");

   /**
    * Both fields are set once by the constructor and are not changed anywhere else in this enum.
    */
   private String mFontName;
   private String mName  ;

   private ProximaNovaTextStyle( String name,String fontName )
   {
      mName  = name;
      mFontName = fontName;
   }

   /**
    * Marked final, so no constant can supply its own body for this getter.
    */
   @Override
public final String getFontName( )
   {
      return mFontName;
   }

   @Override
public final String getName( )
   {
      return mName;
   }
}
