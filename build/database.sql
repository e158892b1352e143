-- The bundled database (assets/db_dac_xxx1_latest.db, AppConstants.databaseName), built by
-- build/android.sh with sqlite3. Tables and columns as QuranDatabaseHelper reads them; a few rows.
-- quran_aya_alt.ay_alt_id is the aya's number within its sura (the reader shows the sura header
-- and, when su_bismillah is 1, the bismillah image on aya 1). Al-Fatiha counts the bismillah as
-- its first aya, so its flag is 0.
PRAGMA user_version = 11;
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE quran_sura (su_id INTEGER PRIMARY KEY, su_name TEXT, su_tname TEXT, su_fname TEXT, su_ename TEXT,
  su_bismillah INTEGER, su_aya_count INTEGER, su_revelation_order INTEGER, su_first_aya_id INTEGER);
INSERT INTO quran_sura VALUES
 (1, 'الفاتحة', 'Al-Fatiha', 'L''Ouverture', 'The Opening', 0, 7, 5, 1),
 (112, 'الإخلاص', 'Al-Ikhlas', 'Le Monothéisme pur', 'Sincerity', 1, 4, 22, 6222),
 (113, 'الفلق', 'Al-Falaq', 'L''Aube naissante', 'The Daybreak', 1, 5, 20, 6226),
 (114, 'الناس', 'An-Nas', 'Les Hommes', 'Mankind', 1, 6, 21, 6231);

CREATE TABLE quran_juz (ju_id INTEGER PRIMARY KEY, ju_name TEXT, ju_sura_start INTEGER, ju_aya_start INTEGER);
INSERT INTO quran_juz VALUES (1, 'الجزء الأول', 1, 1), (30, 'جزء عمّ', 78, 1);

CREATE TABLE quran_hizb (hi_id INTEGER PRIMARY KEY, hi_name TEXT);
INSERT INTO quran_hizb VALUES (1, 'الحزب 1'), (60, 'الحزب 60');

CREATE TABLE quran_aya_alt (ay_alt_id INTEGER, ay_alt_sura INTEGER, ay_alt_juz INTEGER, ay_alt_hizb INTEGER,
  ay_alt_roboa INTEGER, ay_alt_content TEXT, ay_alt_fr_content TEXT, ay_alt_en_content TEXT, ay_alt_tcontent TEXT,
  ay_alt_tafssir TEXT);
INSERT INTO quran_aya_alt VALUES
 (1, 1, 1, 1, 1, 'بِسْمِ اللَّهِ الرَّحْمَٰنِ الرَّحِيمِ', 'Au nom de Dieu, le Tout Miséricordieux, le Très Miséricordieux.',
  'In the name of God, the Most Gracious, the Most Merciful.', 'Bismillahir-Rahmanir-Raheem',
  'أبدأ قراءتي مستعينًا باسم الله الرحمن الرحيم.'),
 (2, 1, 1, 1, 1, 'الْحَمْدُ لِلَّهِ رَبِّ الْعَالَمِينَ', 'Louange à Dieu, Seigneur des mondes,',
  'Praise be to God, Lord of all the worlds,', 'Alhamdu lillahi rabbil-''alameen',
  'الثناء كله لله خالق الخلق ومدبر أمورهم.'),
 (3, 1, 1, 1, 1, 'الرَّحْمَٰنِ الرَّحِيمِ', 'le Tout Miséricordieux, le Très Miséricordieux,',
  'the Most Gracious, the Most Merciful,', 'Ar-Rahmanir-Raheem',
  'صاحب الرحمة الواسعة التي وسعت كل شيء.'),
 (4, 1, 1, 1, 1, 'مَالِكِ يَوْمِ الدِّينِ', 'Maître du Jour du Jugement.',
  'Master of the Day of Judgement.', 'Maliki yawmid-deen',
  'هو وحده المالك ليوم الحساب والجزاء.'),
 (5, 1, 1, 1, 1, 'إِيَّاكَ نَعْبُدُ وَإِيَّاكَ نَسْتَعِينُ', 'C''est Toi seul que nous adorons, et Toi seul dont nous implorons le secours.',
  'You alone we worship, and You alone we ask for help.', 'Iyyaka na''budu wa iyyaka nasta''een',
  'نخصك وحدك بالعبادة ونطلب العون منك وحدك.'),
 (6, 1, 1, 1, 1, 'اهْدِنَا الصِّرَاطَ الْمُسْتَقِيمَ', 'Guide-nous sur le droit chemin,',
  'Guide us on the straight path,', 'Ihdinas-siratal-mustaqeem',
  'دلّنا وثبّتنا على الطريق المستقيم.'),
 (7, 1, 1, 1, 1, 'صِرَاطَ الَّذِينَ أَنْعَمْتَ عَلَيْهِمْ غَيْرِ الْمَغْضُوبِ عَلَيْهِمْ وَلَا الضَّالِّينَ',
  'le chemin de ceux que Tu as comblés de bienfaits, non de ceux qui ont encouru Ta colère, ni des égarés.',
  'the path of those You have blessed, not of those who have earned anger, nor of those who have gone astray.',
  'Siratal-ladheena an''amta ''alayhim ghayril-maghdoobi ''alayhim wa lad-dalleen',
  'طريق الذين أنعمت عليهم من النبيين والصالحين، لا طريق المغضوب عليهم ولا الضالين.'),
 (1, 112, 30, 60, 4, 'قُلْ هُوَ اللَّهُ أَحَدٌ', 'Dis : Il est Dieu, l''Unique.',
  'Say: He is God, the One.', 'Qul huwa Allahu ahad', 'قل أيها الرسول: هو الله المتفرد بالألوهية.'),
 (2, 112, 30, 60, 4, 'اللَّهُ الصَّمَدُ', 'Dieu, Celui vers qui tous se tournent.',
  'God, the Eternal Refuge.', 'Allahus-samad', 'الله الذي يقصده الخلق في جميع حاجاتهم.'),
 (3, 112, 30, 60, 4, 'لَمْ يَلِدْ وَلَمْ يُولَدْ', 'Il n''a pas engendré et n''a pas été engendré,',
  'He has not begotten, nor was He begotten,', 'Lam yalid wa lam yoolad', 'ليس له ولد ولا والد.'),
 (4, 112, 30, 60, 4, 'وَلَمْ يَكُن لَّهُ كُفُوًا أَحَدٌ', 'et nul n''est égal à Lui.',
  'and there is none comparable to Him.', 'Wa lam yakun lahu kufuwan ahad', 'وليس له مثيل ولا نظير.'),
 (1, 113, 30, 60, 4, 'قُلْ أَعُوذُ بِرَبِّ الْفَلَقِ', 'Dis : Je cherche refuge auprès du Seigneur de l''aube naissante,',
  'Say: I seek refuge in the Lord of the daybreak', 'Qul a''oodhu birabbil-falaq', 'قل أيها الرسول: أعتصم برب الصبح.'),
 (2, 113, 30, 60, 4, 'مِن شَرِّ مَا خَلَقَ', 'contre le mal de ce qu''Il a créé,',
  'from the evil of what He has created,', 'Min sharri ma khalaq', 'من شر جميع المخلوقات.'),
 (3, 113, 30, 60, 4, 'وَمِن شَرِّ غَاسِقٍ إِذَا وَقَبَ', 'contre le mal de l''obscurité quand elle s''étend,',
  'and from the evil of the darkness when it settles,', 'Wa min sharri ghasiqin idha waqab', 'ومن شر الليل إذا أظلم.'),
 (4, 113, 30, 60, 4, 'وَمِن شَرِّ النَّفَّاثَاتِ فِي الْعُقَدِ', 'contre le mal de celles qui soufflent sur les nœuds,',
  'and from the evil of those who blow on knots,', 'Wa min sharrin-naffathati fil-''uqad', 'ومن شر الساحرات اللاتي ينفثن في العقد.'),
 (5, 113, 30, 60, 4, 'وَمِن شَرِّ حَاسِدٍ إِذَا حَسَدَ', 'et contre le mal de l''envieux quand il envie.',
  'and from the evil of an envier when he envies.', 'Wa min sharri hasidin idha hasad', 'ومن شر الحاسد إذا أظهر حسده.'),
 (1, 114, 30, 60, 4, 'قُلْ أَعُوذُ بِرَبِّ النَّاسِ', 'Dis : Je cherche refuge auprès du Seigneur des hommes,',
  'Say: I seek refuge in the Lord of mankind,', 'Qul a''oodhu birabbin-nas', 'قل أيها الرسول: أعتصم برب الناس.'),
 (2, 114, 30, 60, 4, 'مَلِكِ النَّاسِ', 'le Roi des hommes,', 'the King of mankind,', 'Malikin-nas',
  'مالكهم المتصرف في شؤونهم.'),
 (3, 114, 30, 60, 4, 'إِلَٰهِ النَّاسِ', 'le Dieu des hommes,', 'the God of mankind,', 'Ilahin-nas',
  'معبودهم الحق الذي لا إله غيره.'),
 (4, 114, 30, 60, 4, 'مِن شَرِّ الْوَسْوَاسِ الْخَنَّاسِ', 'contre le mal du tentateur furtif,',
  'from the evil of the sneaking whisperer,', 'Min sharril-waswasil-khannas',
  'من شر الشيطان الذي يوسوس عند الغفلة ويختفي عند ذكر الله.'),
 (5, 114, 30, 60, 4, 'الَّذِي يُوَسْوِسُ فِي صُدُورِ النَّاسِ', 'qui souffle le mal dans les cœurs des hommes,',
  'who whispers into the hearts of mankind,', 'Alladhee yuwaswisu fee sudoorin-nas',
  'الذي يلقي الشر في قلوب الناس.'),
 (6, 114, 30, 60, 4, 'مِنَ الْجِنَّةِ وَالنَّاسِ', 'qu''il soit des djinns ou des hommes.',
  'from among the jinn and mankind.', 'Minal-jinnati wan-nas', 'من شياطين الجن والإنس.');

CREATE TABLE adkar_category (ac_id INTEGER PRIMARY KEY, ac_order INTEGER, ac_title TEXT, ac_title_eng TEXT,
  ac_title_fr TEXT, ac_image TEXT);
INSERT INTO adkar_category VALUES
 (1, 1, 'أذكار الصباح', 'Morning remembrance', 'Invocations du matin', 'adkar_morning'),
 (2, 2, 'أذكار المساء', 'Evening remembrance', 'Invocations du soir', 'adkar_evening'),
 (3, 3, 'أذكار بعد الصلاة', 'After the prayer', 'Après la prière', 'adkar_prayer');

CREATE TABLE adkar (ad_id INTEGER PRIMARY KEY, ad_category INTEGER, ad_counter INTEGER,
  ad_topic TEXT, ad_topic_eng TEXT, ad_topic_fr TEXT, ad_content TEXT, ad_content_eng TEXT, ad_content_fr TEXT,
  ad_note TEXT, ad_note_eng TEXT, ad_note_fr TEXT);
INSERT INTO adkar VALUES
 (1, 1, 0, 'الملك لله', 'Sovereignty is God''s', 'La royauté est à Dieu',
  'أَصْبَحْنَا وَأَصْبَحَ الْمُلْكُ لِلَّهِ، وَالْحَمْدُ لِلَّهِ، لَا إِلَهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ',
  'We have reached the morning, and all sovereignty belongs to God. Praise be to God; there is no god but God alone, without partner.',
  'Nous voici au matin, et la royauté appartient à Dieu. Louange à Dieu ; nul dieu que Dieu, Seul, sans associé.',
  'مرة واحدة', 'Once', 'Une fois'),
 (2, 1, 0, 'التسبيح', 'Glorification', 'Glorification',
  'سُبْحَانَ اللَّهِ وَبِحَمْدِهِ', 'Glory be to God, and praise be to Him.', 'Gloire et louange à Dieu.',
  'مائة مرة', 'One hundred times', 'Cent fois'),
 (3, 1, 0, 'المعوذات', 'The three protecting suras', 'Les trois sourates protectrices',
  'قراءة سورة الإخلاص والفلق والناس', 'Recite the suras Al-Ikhlas, Al-Falaq and An-Nas.',
  'Réciter les sourates Al-Ikhlas, Al-Falaq et An-Nas.', 'ثلاث مرات', 'Three times', 'Trois fois'),
 (4, 2, 0, 'الملك لله', 'Sovereignty is God''s', 'La royauté est à Dieu',
  'أَمْسَيْنَا وَأَمْسَى الْمُلْكُ لِلَّهِ، وَالْحَمْدُ لِلَّهِ، لَا إِلَهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ',
  'We have reached the evening, and all sovereignty belongs to God. Praise be to God; there is no god but God alone, without partner.',
  'Nous voici au soir, et la royauté appartient à Dieu. Louange à Dieu ; nul dieu que Dieu, Seul, sans associé.',
  'مرة واحدة', 'Once', 'Une fois'),
 (5, 2, 0, 'الحفظ', 'Protection', 'Protection',
  'بِسْمِ اللَّهِ الَّذِي لَا يَضُرُّ مَعَ اسْمِهِ شَيْءٌ فِي الْأَرْضِ وَلَا فِي السَّمَاءِ وَهُوَ السَّمِيعُ الْعَلِيمُ',
  'In the name of God, with whose name nothing on earth or in heaven can cause harm; He is the All-Hearing, the All-Knowing.',
  'Au nom de Dieu, avec le nom de qui rien sur terre ni au ciel ne peut nuire ; Il est Celui qui entend tout, qui sait tout.',
  'ثلاث مرات', 'Three times', 'Trois fois'),
 (6, 3, 0, 'الاستغفار', 'Seeking forgiveness', 'Demande de pardon',
  'أَسْتَغْفِرُ اللَّهَ', 'I ask God''s forgiveness.', 'Je demande pardon à Dieu.',
  'ثلاث مرات', 'Three times', 'Trois fois'),
 (7, 3, 0, 'السلام', 'Peace', 'La paix',
  'اللَّهُمَّ أَنْتَ السَّلَامُ وَمِنْكَ السَّلَامُ، تَبَارَكْتَ يَا ذَا الْجَلَالِ وَالْإِكْرَامِ',
  'O God, You are Peace and from You comes peace. Blessed are You, Owner of majesty and honour.',
  'Ô Dieu, Tu es la Paix et de Toi vient la paix. Béni sois-Tu, Détenteur de la majesté et de la générosité.',
  'مرة واحدة', 'Once', 'Une fois'),
 (8, 3, 0, 'التسبيح والتحميد والتكبير', 'Glorification, praise and magnification', 'Glorification, louange et grandeur',
  'سُبْحَانَ اللَّهِ، الْحَمْدُ لِلَّهِ، اللَّهُ أَكْبَرُ', 'Glory be to God; praise be to God; God is the Greatest.',
  'Gloire à Dieu ; louange à Dieu ; Dieu est le plus grand.', 'ثلاثًا وثلاثين مرة لكل منها', 'Thirty-three times each',
  'Trente-trois fois chacune');
