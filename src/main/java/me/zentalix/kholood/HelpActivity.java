/*
 * Shows a help screen: a bold title and one long body text, in English, French or Arabic as chosen
 * by UIApplication.languageIndex, under a toolbar with a back button. Two tappable labels step a
 * shared text size up or down and apply it to both texts. onCreate inflates the layout, fills the
 * texts and tap handlers, sets up the toolbar, and then sets the layout direction from a separate
 * application flag. That last step must come after the toolbar setup because the right-to-left
 * branch rotates the back button found there. Analytics runs through GoogleAnalyticsListener: init
 * stores the application's tracker and screenName later sends a screen view with it.
 */
package me.zentalix.kholood;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class HelpActivity extends AppCompatActivity  implements GoogleAnalyticsListener
{
    /**
     * Label that raises textSize by one step per tap, up to 30; its partner below lowers it down
     * to 7.
     */
    private TextView increaseTextView;
    private TextView decreaseTextView;

    /**
     * Holds the theme's selectableItemBackground once resolved, so its resourceId can serve as the
     * touch-feedback background of the tappable views; drawLayout and doToolbarLayout each resolve
     * it again into a new instance.
     */
    private TypedValue outValue;
    /**
     * Assigned in doToolbarLayout; setLayoutDirectionRTL rotates it, so it must be assigned before
     * the direction is applied.
     */
    private ImageButton backImageButton;
    private TextView titleTextView;
    /**
     * Title view (tv1) and body view (tv11); both are assigned in drawLayout's language switch,
     * and changeTextSize writes to both of them, so neither may be null when a size label is
     * tapped.
     */
    TextView tv1;
    TextView tv11;
    /**
     * Current text size in dip for both help views; it starts at 14 to match the size drawLayout
     * first sets, so the first tap moves it to 15 or 13 and not to some unrelated value.
     */
    int textSize=14;

    /**
     * English title; the body below is one string of numbered steps, each ending in a blank line
     * ("\n\n") with a tab after the number, so a single TextView shows all of them.
     */
    String helpTitleEn="Welcome to Khoolood app, let’s get you started:";
    String helpEn="1-	 Choose your preferred interface language (English, French, Arabic), you can change it any time from the “Menu”.\n\n" +
            "2-	 You can start using Khoolood app directly and read the latest Obituaries and Commemorations.\n\n" +
            "3-	 Or register once to save all your preferences for future dedicated notifications.\n\n" +
            "4-	 Or login if you are already registered to Khoolood to retrieve all your preferred groups, and start receiving your dedicated group notifications. For this purpose please enter your email and Khoolood password, or login via Facebook.\n\n" +
            "5-	 You can invite friends to download Khoolood application. They will be added automatically to your “Friends” list with whom you can share and receive any related new communication that will appear directly in your “Updates” page.\n\n" +
            "6-	 You can follow as many communities as per you interest, you could search for them and join the Community; The Group Leader will never know your identity, he simply knows the number of followers to his group.\n\n" +
            "7-	 You can read recent Obituaries & Commemorations by clicking on their tabs. You can save any obituary or commemoration by clicking on the star at the top right, and It will be saved for future use and listed in the “Saved” page accessible from the bottom bar.\n\n" +
            "8-	 You may filter Obituaries & Commemorations by clicking on the “Filter” at the right side of this page. You can filter by country, by date or by communities, and the list of Obituaries & Commemorations will be filtered accordingly.\n\n" +
            "9-	 All recently published Obituaries & Commemorations are listed in the selected tab. You can search for an obituary by clicking on the search tool on the top and make a full text search for any word inside any obituary.\n\n" +
            "10-	 You can submit and publish directly from your mobile an obituary or a commemoration by clicking on the link directly from the “Menu”. You can pay by credit card. You should be registered to use this service. You may come back later after publishing, to make any correction. You will find it in the “Menu” link “Created Obituary”.\n\n" +
            "11-	 In order to follow a Community, you should indicate the city you are originally from, the city you are living in and your family name, which will help us suggest communities that may interest you.\n\n" +
            "12-	 You can suggest a community, and become a group leader and start sending FREE notifications to your group. Simply click on “Suggest Community” link accessible from the “Menu”, enter your name and phone number. Khoolood will contact you for registration process of your group, which is totally FREE.\n\n" +
            "13-	 When clicking on your Avatar name in the “Menu”, you will access your profile page, where you may edit your personal information; notification tone; friends list; and sign out as a user.\n\n" +
            "14-	 Notifications will be sent by subscribed groups and communities of your choice, and by Khoolood team. A push notification will appear in the notifications list on your Mobile, with Khoolood’s Logo, group name and the message. You may at any time unsubscribe to one of the Communities in the list in your “Communities” page accessible from the bottom bar.\n\n";

    /**
     * French title and body, built the same way as the English pair and picked when languageIndex
     * is 1.
     */
    String helpTitleFr="Bienvenu sur Khoolood, laissez-nous vous guider:";
    String helpFr="1-	 Choisir la langue de votre interface (Anglais, Français, Arabe) vous pouvez changer ce choix à tout moment du « Menu ».\n\n" +
            "2-	 Vous pouvez utiliser directement Khoolood afin de lire les Nécrologies et Commémorations récentes.\n\n" +
            "3-	 Ou vous enregistrer afin de sauvegarder toutes vos préférences, et recevoir par la suite toutes les notifications suivant votre intérêt.\n\n" +
            "4-	 Ou vous connecter si vous êtes déjà enregistré sur Khoolood, afin de récupérer vos groupes préférés et recevoir leurs notifications. Prière donc de noter votre email et le Mot de passe utilisé sur Khoolood, ou vous connecter à travers Facebook.\n\n" +
            "5-	 Vous pouvez inviter vos amis pour télécharger l’application Khoolood. Ils seront ajouté automatiquement dans votre liste d’amis, et par la suite partager ensemble les nouvelles communications qui apparaitront directement dans votre page « Mise à jour ».\n\n" +
            "6-	 Vous pouvez suivre toutes les Communautés qui vous intéressent, vous pouvez faire une recherche afin de suivre ces Communautés. Le Chef de Groupe ne connaitra jamais votre identité, il saura uniquement le nombre de personnes enregistrées à son groupe.\n\n" +
            "7-	 Vous pouvez lire les Nécrologies et Commémorations récentes en cliquant sur l’onglet correspondant. Vous pouvez sauvegarder la Nécrologie ou Commémoration en cliquant sur l’étoile dans le coin droit de l’écran, qui sera sauvegardée pour lecture ultérieure dans la page « Sauvegardé » accessible par l’onglet au bas de l’écran.\n\n" +
            "8-	 Vous pouvez filtrer les Nécrologies et Commémorations en cliquant sur le bouton filtre au coin droit de cette page, et puis filtrer par pays, date ou Communautés, ainsi la liste des Nécrologies et Commémorations sera filtrée selon votre choix.\n\n" +
            "9-	 Toutes les Nécrologies et Commémorations récentes sont indiquées dans la liste de l’onglet de votre choix. Vous pouvez faire une recherche pour une nécrologie précise en cliquant sur l’outil « recherche » en haut de l’écran, afin de faire une recherche complète pour n’importe quel mot commun ou propre publié dans une Nécrologie.\n\n" +
            "10-	 Vous pouvez publier directement de votre mobile une Nécrologie ou Commémoration, en cliquant sur le lien correspondant dans le « Menu ». Vous pouvez payer par carte de crédit. Mais il va falloir vous enregistrer d’abord afin d’utiliser ce service. Vous pouvez aussi à tout moment après publication revenir sur cette publication afin de corriger ou ajouter des informations, que vous trouverez dans le Menu « Nécrologies publiées ».\n\n" +
            "11-	 Dans le but de suivre une Communauté, vous devez indiquer la ville natale, et la ville de résidence, ainsi que votre nom de famille, ce qui nous permettra de vous suggérer des Communautés suivant votre intérêt.\n\n" +
            "12-	 Vous pouvez suggérer une Communauté, et devenir le Chef de groupe pour pouvoir envoyer des notifications gratuitement à votre groupe. Choisir dans la liste du « Menu » le lien « Suggérer une Communauté », puis noter votre Nom et numéro de téléphone, ainsi Khoolood entrera en contact avec vous pour la procédure d’enregistrement de votre groupe qui est totalement GRATUIT.\n\n" +
            "13-	 En cliquant sur l’Avatar de votre nom dans le « Menu », vous accèderez à votre page profil ou vous pouvez modifier vos informations personnelles, la sonnerie des notifications, ainsi que la liste d’amis, et le lien pour quitter l’application en tant qu’utilisateur.\n\n" +
            "14-	 Les notifications seront envoyées par les groupes et les Communautés selon votre choix, ainsi que par l’équipe de Khoolood. La notification apparaitra dans la liste des notifications de votre mobile avec le Logo de Khoolood, le Nom du groupe et le message. Vous pouvez à tout moment choisir de supprimer une des Communautés dans la page « Communautés » accessible par l’onglet au bas de l’écran.\n\n";

    /**
     * Arabic title and body, picked when languageIndex is 2; their reading direction comes from
     * the layout direction set in onCreate and not from this choice of text.
     */
    String helpTitleAr="للبدء باستعمال تطبيق مرسال خلود، يجب معرفة ما يلي:";
    String helpAr="1-	 إختيار اللغة المفضلة لديكم للتعامل مع التطبيق (عربي، فرنسي، إنكليزي) وبإمكانك تغيير هذا الخيار بأي وقت من \"القائمة\" على يمين الشاشة.\n\n" +
            "2-	 بإمكانك البدء باستعمال تطبيق خلود عبر قراءة أخبار الوفيات والذكرى.\n\n" +
            "3-	 أو التسجيل لمرة واحدة من أجل الحفاظ على جميع خياراتك لضمان وصول الإشعارات على جهازك في المستقبل.\n\n" +
            "4-	 أو الدخول كمستخدم قديم عبر إدخال البريد الإلكتروني وكلمة المرور الخاصة بخلود من أجل إسترجاع جميع خياراتك ومنها مجموعاتك المفضلة، وللبدء بإستقبال إشعارات تلك المجموعات المفضلة لديك. كما بإمكانك التسجيل عبر فايسبوك.\n\n" +
            "5-	 بإمكانك دعوة الأصدقاء لتنزيل تطبيق خلود. وسيتم إضافتهم الى لائحة \"الأصدقاء\" على التطبيق، من أجل مشاركتهم والحصول منهم على الأخبار ذات الإهتمام المشترك، والتي سوف تظهر على صفحة خانة \"تحديثات\".\n\n" +
            "6-	 بإمكانك متابعة أكثر من مجموعة تهمك، كما بإمكانك البحث عن جميع المجموعات المشاركة مع خلود من أجل الإشتراك معها ومتابعة أخبارها. رئيس المجموعة لن يحصل على معلوماتك الشخصية بأي شكل من الأشكال، بل سوف يعلم فقط بعدد المنتسبين الى مجموعته.\n\n" +
            "7-	 بإمكانك قراءة آخر أخبار الوفيات والذكرى عبر النقر على خانتي \"وفيات\" و\"ذكرى\". كما بإمكانك حفظ أي وفية أو ذكرى تهمك عبر النقر على يسار الشاشة، وسوف تحفظ لقراءتها من جديد في خانة \"محفوظات\" في أسفل الشاشة.\n\n" +
            "8-	 بإمكانك تنقية الوفيات والذكرى عبر النقر على \"تنقية الوفيات\" أو \"تنقية الذكرى\" على يسار أعلى الصفحة، وإعتماد الخيار وفقاً للبلد، أو التاريخ، أو المجموعات، وعندها سوف يتم عرض الوفيات والذكرى وفقاً لخيارات التنقية.\n\n" +
            "9-	 جميع الوفيات والذكرى المنشورة حديثاً تظهر في خانتي الوفيات أو الذكرى. بإمكانك البحث عن وفية عبر النقر على الخانة المخصصة لذلك في أعلى الشاشة، والبدء بالبحث عن أي كلمة واردة في أي وفية.\n\n" +
            "10-	 بإمكانك نشر أي وفية أو ذكرى مباشرةً من جهازك، عبر النقر من ضمن \"القائمة\" على الرابط \"نشر وفية\". بإمكانك الدفع بواسطة البطاقة الإئتمانية. ولكن يتوجب عليك التسجيل مع خلود من أجل الحصول على هذه الخدمة. كما بإمكانك الرجوع مرة أخرى الى الوفية بعد النشر من أجل التصحيح أو إضافة المعلومات. سوف تظهر الوفية المنشورة في \"القائمة\" في خانة \"وفيات منشورة\".\n\n" +
            "11-	 من أجل متابعة أخبار المجموعات التي تهمك، عليك الإشارة الى مدينة الولادة وأيضاً المدينة التي تعيش فيها حالياً، وإسم العائلة، هذه المعلومات المشار إليها سوف تخولنا إقتراح مجموعات قد تهمك.\n\n" +
            "12-	 بإمكانك إقتراح مجموعة جديدة، لكي تصبح رئيس مجموعة، والبدء بإرسال إشعارات مجانية الى مجموعتك. لذلك عليك إختيار الرابط \"إقترح مجموعة\" في \"القائمة\"، وفي الصفحة المخصصة لذلك، إدخال إسمك ورقم الهاتف. سوف تقوم خلود بالإتصال بك من إجل إتمام عملية تسجيل مجموعاتك وبشكل مجاني.\n\n" +
            "13-	 عند الضغط على الصورة الرمزية لإسمك في \"القائمة\"، سوف تصل الى صفحة  معلوماتك الشخصية، حيث بإمكانك تصحيح المعلومات، وإختيار نغمة الإشعار، ومراقبة لائحة الأصدقاء، وتسجيل الخروج كمستخدم من التطبيق.\n\n" +
            "14-	 ترسل الإشعارات من المجموعات التي إخترتها فقط وأيضاً من فريق عمل خلود. سوف يظهر الإشعار في قائمة الإشعارات على هاتفك، مع شعار خلود وإسم المجموعة ومضمون الرسالة. كما بإمكانك إلغاء الإشتراك بأي مجموعة من ضمن اللائحة الموجودة في خانة \"مجموعات\".\n\n";

    /**
     * Order matters: the layout must be inflated before any findViewById, and doToolbarLayout must
     * run before the direction is set because the right-to-left branch touches backImageButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        drawLayout();
        doToolbarLayout();

        // The direction flag is independent of languageIndex, so the chosen text and the chosen
        // direction are set separately; both branches set layout and text direction explicitly on
        // globalLayout.
        if(UIApplication.LAYOUTDIRECTIONRTL)
        {
            setLayoutDirectionRTL();
        }
        else
        {
            setLayoutDirectionLTR();
        }
    }

    /**
     * Styles the toolbar title and takes its text from UIApplication.AppVariables under the key
     * "help". It then gives the back button the theme's touch feedback and 16dp of padding and
     * makes it call the normal back handling.
     */
    private void doToolbarLayout() {

        titleTextView=(TextView)findViewById(R.id.titleTextView);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleTextView.setTypeface(UIApplication.DefaultTypeFace);
        titleTextView.setText(UIApplication.AppVariables.get("help"));

        // Passing true makes resolveAttribute follow references, so resourceId names the actual
        // drawable that setBackgroundResource can use.
        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }


        // Converts 16dp to pixels with the screen density, with the cast dropping any fraction:
        // density 2.0 gives 32 px, 1.5 gives 24 px and 0.75 gives 12 px on each side. This
        // enlarges the button's touch area around its image.
        int imagePadding = (int) (getResources().getDisplayMetrics().density * 16);
        backImageButton = (ImageButton) findViewById(R.id.backImageButton);
        backImageButton.setBackgroundResource(outValue.resourceId);
        backImageButton.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

        // Tapping the toolbar arrow goes through onBackPressed, so it behaves the same as the
        // system back action.
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Turning the button by 180 degrees mirrors its image to point the other way for right-to-left
     * reading, then the whole root layout and its text are switched to right-to-left.
     */
    public void setLayoutDirectionRTL() {

        backImageButton.setRotation(180);

        findViewById(R.id.globalLayout).setLayoutDirection(android.util.LayoutDirection.RTL);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_RTL);
    }

    /**
     * Only the direction is set here; the button's rotation is left as it is because nothing has
     * rotated it in this activity.
     */
    public void setLayoutDirectionLTR() {
        findViewById(R.id.globalLayout).setLayoutDirection(android.util.LayoutDirection.LTR);
        findViewById(R.id.globalLayout).setTextDirection(View.TEXT_DIRECTION_LTR);
    }

    /**
     * Gives both size labels the theme's touch feedback and handlers that share textSize, then
     * fills the title and body for the current language at 14 dip, the same starting value
     * textSize holds.
     */
    private void drawLayout() {

        if (Build.VERSION.SDK_INT >= 11) {
            outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        }

        // The increase label is drawn at 16 dip and the decrease label at 14 dip, so the two
        // differ in size as well as in text.
        increaseTextView = (TextView) findViewById(R.id.increaseTextView);
        increaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        increaseTextView.setTypeface(UIApplication.DefaultTypeFace);
        increaseTextView.setBackgroundResource(outValue.resourceId);
        increaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An equality test is enough because textSize starts at 14 and only moves by one
                // step at a time within 7..30. For example, sixteen taps take it from 14 to 30,
                // and any further tap returns here without changing the views.
                if(textSize==30)
                {
                    return;
                }
                else
                {
                    // The field is updated before the call, so the next tap on either label starts
                    // from the new size.
                    textSize++;
                    changeTextSize(textSize);
                }
            }
        });

        decreaseTextView = (TextView) findViewById(R.id.decreaseTextView);
        decreaseTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        decreaseTextView.setTypeface(UIApplication.DefaultTypeFace);
        decreaseTextView.setBackgroundResource(outValue.resourceId);
        decreaseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same bound logic at the low end: seven taps take textSize from 14 down to 7, and
                // any tap after that changes nothing.
                if(textSize==7)
                {
                    return;
                }
                else
                {
                    textSize--;
                    changeTextSize(textSize);
                }
            }
        });

        // Choisit le texte d'aide selon la langue de l'interface
        switch(UIApplication.languageIndex)
        {
            // default shares the English branch, so any languageIndex other than 1 or 2, including
            // negative or unknown values, shows the English text.
            case 0:
            default:
                tv1=(TextView)findViewById(R.id.tv1);
                tv1.setText(helpTitleEn);
                tv1.setTypeface(UIApplication.BoldTypeFace);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                tv11=(TextView)findViewById(R.id.tv11);
                tv11.setText(helpEn);
                tv11.setTypeface(UIApplication.DefaultTypeFace);
                tv11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                break;
            // French branch; it uses the same fonts and the same 14 dip as the other branches, so
            // textSize stays true for every language.
            case 1:
                tv1=(TextView)findViewById(R.id.tv1);
                tv1.setText(helpTitleFr);
                tv1.setTypeface(UIApplication.BoldTypeFace);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                tv11=(TextView)findViewById(R.id.tv11);
                tv11.setText(helpFr);
                tv11.setTypeface(UIApplication.DefaultTypeFace);
                tv11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                break;
            // Arabic branch; its text is set with the same typefaces as the others, and its
            // alignment comes from the direction flag applied in onCreate.
            case 2:
                tv1=(TextView)findViewById(R.id.tv1);
                tv1.setText(helpTitleAr);
                tv1.setTypeface(UIApplication.BoldTypeFace);
                tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                tv11=(TextView)findViewById(R.id.tv11);
                tv11.setText(helpAr);
                tv11.setTypeface(UIApplication.DefaultTypeFace);
                tv11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                break;
        }
    }

    /**
     * Takes an absolute size in dip, not a step, and gives it to both views. After the first tap
     * the title and body therefore stay the same size, and the title differs only by its bold
     * typeface.
     */
    private void changeTextSize(int increasingdecreasing) {
       tv1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,increasingdecreasing);
       tv11.setTextSize(TypedValue.COMPLEX_UNIT_DIP,increasingdecreasing);
    }

    /**
     * Stays null until init succeeds; screenName depends on it, and a null tracker there only
     * raises an exception that is swallowed, so no hit is sent.
     */
    Tracker mTracker;
    /**
     * Gets the tracker by casting the application to UIApplication; any exception, such as a
     * failed cast or an error from getDefaultTracker, is swallowed and leaves mTracker unset.
     */
    @Override
    public void init() {

        try
        {
            mTracker = ((UIApplication) getApplication()).getDefaultTracker();
        }
        catch(Exception ex)
        {}
    }

    @Override
    public void screenName() {

        try
        {
            // The screen name comes from the HelpScreen string resource and is kept on the
            // tracker; the next line then sends a screen view hit built by ScreenViewBuilder, and
            // any failure from either call is ignored.
            mTracker.setScreenName(getString(R.string.HelpScreen));
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch(Exception ex)
        {}
    }
}
