/*
 * Shows the main menu screen, keeps a two-language choice in private preferences, and opens detail
 * screens or a web page from its buttons. onCreate binds every view, reads the stored language,
 * applies the matching locale to the base context resources, then calls reloadLayout to swap
 * button backgrounds and intro text. langBtnPress repeats that path after flipping and saving the
 * stored value. introView is an overlay that introBtnPress shows and closeIntroBtnPress or the
 * back key hides, while each menu handler launches TabFragmentActivity with one tab constant.
 */
package com.ixdarix.ixdarix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdarix.ixdarix.Network.NetworkAddress;

import java.util.Locale;

@SuppressWarnings("ResourceType")
public class MainActivity extends Activity {

    /**
     * Overlay holding the two intro labels; whether it is visible decides what the back key does.
     */
    ViewGroup introView;
    Button introBtn;
    Button langBtn;
    Button aboutBtn;
    Button hkThranguBtn;
    Button globalInformationBtn;
    Button bookBtn;
    Button rainBtn;
    Button waterBtn;
    Button youtubeBtn;
    Button globalThranguBtn;
    Button contactUsBtn;
    Button ixdarixWebBtn;
    TextView intro_contentLabel;
    TextView intro_nameLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every button and label must be bound here before reloadLayout runs below, because it
        // calls setters on these fields and would throw NullPointerException on one left unbound.
        introBtn = (Button) findViewById(R.id.introBtn);
        langBtn = (Button) findViewById(R.id.langBtn);
        aboutBtn  = (Button) findViewById(R.id.aboutBtn);
        hkThranguBtn = (Button) findViewById(R.id.hkThranguBtn);
        globalInformationBtn = (Button) findViewById(R.id.globalInformationBtn);
        bookBtn = (Button) findViewById(R.id.bookBtn);
        rainBtn = (Button) findViewById(R.id.rainBtn);
        waterBtn = (Button) findViewById(R.id.waterBtn);
        youtubeBtn = (Button) findViewById(R.id.youtubeBtn);
        globalThranguBtn = (Button) findViewById(R.id.globalThranguBtn);
        contactUsBtn = (Button) findViewById(R.id.contactUsBtn);
        ixdarixWebBtn = (Button) findViewById(R.id.ixdarixWebBtn);
        introView = (ViewGroup)findViewById(R.id.introView);
        intro_contentLabel = (TextView)findViewById(R.id.intro_contentLabel);
        intro_nameLabel = (TextView)findViewById(R.id.intro_nameLabel);

        // A stored 0, which is also the default when nothing has been saved yet, selects zh; any
        // other stored value selects en. The preference file and key names must match those used
        // in langBtnPress exactly, or the two would read different settings.
        int languageType = getSharedPreferences("Ixdarix_laguage", MODE_PRIVATE).getInt("language",0);

        if( languageType == 0 ){
            //初始化語言

            String selectLanguage = "zh";
            Locale locale = new Locale(selectLanguage);
            Locale.setDefault(locale);
            // Setting the locale on the configuration and pushing it back through
            // updateConfiguration makes later resource lookups on the base context resolve against
            // the new language.
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
            // reloadLayout chooses language-specific drawables and string IDs itself, so the menu
            // matches the stored choice even though setContentView ran before the locale was
            // changed.
            reloadLayout(false);
        }else{
            String selectLanguage = "en";
            Locale locale = new Locale(selectLanguage);
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
            reloadLayout(true);
        }

        Locale current = Locale.getDefault();
        // Logs at error level the default locale just set, for example zh on a first launch.
        Log.e("MainActivity", "Language: " + current.toString());


        // Returning true consumes every touch on the overlay, so while it is shown taps on it
        // never reach the menu buttons lying underneath.
        introView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });
    }

    public void introBtnPress(View view){
        introView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With the overlay open, back only hides it; the default back handling runs only once the
        // overlay is already gone.
        if(introView.getVisibility()==View.VISIBLE){
            introView.setVisibility(View.GONE);
        }else{
            super.onBackPressed();
        }
    }

    @SuppressWarnings("ResourceType")
    public void langBtnPress(View view){
        SharedPreferences settings = getSharedPreferences("Ixdarix_laguage", MODE_PRIVATE);
        // Flips between the two values: a stored 0, or nothing at all, becomes 1 and en, while 1
        // or any other value such as 2 becomes 0 and zh.
        int languageType = settings.getInt("language",0);

        if( languageType == 0 ){
            //設為英文
            String selectLanguage = "en";
            Locale locale = new Locale(selectLanguage);
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

            // commit writes synchronously, so the new value is saved before the layout is redrawn
            // and is what onCreate reads on the next launch.
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("language",1);
            editor.commit();

            reloadLayout(true);

        }else{
            //設為中文
            String selectLanguage = "zh";
            Locale locale = new Locale(selectLanguage);
            Locale.setDefault(locale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("language",0);
            editor.commit();

            reloadLayout(false);

        }

    }
    /**
     * GONE rather than INVISIBLE, so the hidden overlay also stops taking layout space and matches
     * the check in onBackPressed.
     */
    public void closeIntroBtnPress(View view){
        introView.setVisibility(View.GONE);
    }

    /**
     * This swaps button art and intro text for the language. langBtn shows the other language
     * because it is the switch target. introBtn and ixdarixWebBtn are left unchanged.
     */
    @SuppressWarnings("ResourceType")
    private void reloadLayout(boolean isEng){
        if(isEng){
            langBtn.setBackgroundResource(R.drawable.header_chi_button);
            aboutBtn.setBackgroundResource(R.drawable.main_en_menu_icon1_button);
            hkThranguBtn.setBackgroundResource(R.drawable.main_en_menu_icon2_button);
            globalInformationBtn.setBackgroundResource(R.drawable.main_en_menu_icon3_button);
            bookBtn.setBackgroundResource(R.drawable.main_en_menu_icon4_button);
            rainBtn.setBackgroundResource(R.drawable.main_en_menu_icon5_button);
            waterBtn.setBackgroundResource(R.drawable.main_en_menu_icon6_button);
            youtubeBtn.setBackgroundResource(R.drawable.main_en_menu_icon7_button);
            globalThranguBtn.setBackgroundResource(R.drawable.main_en_menu_icon8_button);
            contactUsBtn.setBackgroundResource(R.drawable.main_en_menu_icon9_button);

            // Text is picked by a fixed resource ID per branch instead of by locale lookup, so
            // each branch must set both labels to its own pair or stale text from the other
            // language stays on screen.
            intro_contentLabel.setText(R.string.intro_content);
            intro_nameLabel.setText(R.string.intro_name);

        }else{
            langBtn.setBackgroundResource(R.drawable.header_eng_button);
            aboutBtn.setBackgroundResource(R.drawable.main_menu_icon1_button);
            hkThranguBtn.setBackgroundResource(R.drawable.main_menu_icon2_button);
            globalInformationBtn.setBackgroundResource(R.drawable.main_menu_icon3_button);
            bookBtn.setBackgroundResource(R.drawable.main_menu_icon4_button);
            rainBtn.setBackgroundResource(R.drawable.main_menu_icon5_button);
            waterBtn.setBackgroundResource(R.drawable.main_menu_icon6_button);
            youtubeBtn.setBackgroundResource(R.drawable.main_menu_icon7_button);
            globalThranguBtn.setBackgroundResource(R.drawable.main_menu_icon8_button);
            contactUsBtn.setBackgroundResource(R.drawable.main_menu_icon9_button);

            intro_contentLabel.setText(R.string.intro_content_chi);
            intro_nameLabel.setText(R.string.intro_name_chi);
        }
    }

    /**
     * The menu handlers differ only in the tab they open, in the order of menu_icon1 through
     * menu_icon9.
     */
    public void aboutBtnPress(View view){
        // An explicit class target keeps the launch inside this app; the chosen tab travels as an
        // int extra under the TabFragmentActivity.TAB key.
        Intent intent = new Intent();
        intent.setClass(this, TabFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TabFragmentActivity.TAB, TabFragmentActivity.ABOUT);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same launch pattern; only the int under TAB changes, here HK_THRANGU.
     */
    public void hkThranguBtnPress(View view){
        Intent intent = new Intent();
        intent.setClass(this, TabFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TabFragmentActivity.TAB, TabFragmentActivity.HK_THRANGU);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void globalInformationBtnPress(View view){
        Intent intent = new Intent();
        intent.setClass(this, TabFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TabFragmentActivity.TAB, TabFragmentActivity.GLOBAL_INFORMATION);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void bookBtnPress(View view){
        Intent intent = new Intent();
        intent.setClass(this, TabFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TabFragmentActivity.TAB, TabFragmentActivity.BOOKSTORE);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void rainBtnPress(View view){
        Intent intent = new Intent();
        intent.setClass(this, TabFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TabFragmentActivity.TAB, TabFragmentActivity.RAIN);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void waterBtnPress(View view){
        Intent intent = new Intent();
        intent.setClass(this, TabFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TabFragmentActivity.TAB, TabFragmentActivity.WATER);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    public void youtubeBtnPress(View view){
        Intent intent = new Intent();
        intent.setClass(this, TabFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TabFragmentActivity.TAB, TabFragmentActivity.YOUTUBE);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void globalThranguBtnPress(View view){
        Intent intent = new Intent();
        intent.setClass(this, TabFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TabFragmentActivity.TAB, TabFragmentActivity.GLOBAL_THRANGU);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Last of the nine menu handlers; adding a menu entry means another handler of this shape with
     * its own TabFragmentActivity constant.
     */
    public void contactUsBtnPress(View view){
        Intent intent = new Intent();
        intent.setClass(this, TabFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(TabFragmentActivity.TAB, TabFragmentActivity.CONTACT_US);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void ixdarixWebBtnPress(View view){

        // The address string is parsed as it stands and handed to whichever installed app handles
        // ACTION_VIEW for it, while this activity stays underneath.
        Uri uri = Uri.parse(NetworkAddress.HOME_Website);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);

    }
}
