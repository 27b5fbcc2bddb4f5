/*
 * Shows a paged list of numbered challenges, 100 per page, starting from the page saved in the
 * current game mode's preferences. Each entry's name comes from a Markov chain trained on the
 * static names list and seeded with baseIndex plus the entry number. Each entry's icon reflects a
 * progress integer kept in the same preferences under that combined number. Tapping an entry
 * starts a run for the combined number, and the previous/next buttons rebuild the panel in place.
 * The page's first entry is saved on every page load and read in the constructor. The scroll
 * offset is saved on hide and restored on resize.
 */
package com.belrobex.hoplite.game.screens;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.belrobex.hoplite.engine.HUD.Hud;
import com.belrobex.hoplite.engine.HopliteGame;
import com.belrobex.hoplite.engine.managers.Assets;
import com.belrobex.hoplite.engine.menu.MenuScreen;
import com.belrobex.hoplite.engine.utility.MarkovChain;
import com.belrobex.hoplite.engine.world.World;
import com.belrobex.hoplite.game.mode.ChallengeMode;

public class ChallengesScreen extends MenuScreen {
    /**
     * Taken from the world's current mode once, in the constructor. Page start, scroll offset and
     * per-challenge progress all live in this one store.
     */
    Preferences prefs;
    /**
     * Added to each displayed number to form the progress key, the name seed and the index given
     * to startRun. For example, entry #5 with baseIndex 1000 uses 1005 for all three.
     */
    final long baseIndex;

    /**
     * Holds the vertical scroll offset in pixels, written on hide and read back on resize; it
     * belongs to whichever page was showing at hide time.
     */
    final static String SCROLL_POS_KEY = "SCROLL_POS";
    /**
     * Holds the number of the first entry on the last loaded page, so a new instance reopens that
     * page.
     */
    final static String SCROLL_FIRST_KEY = "SCROLL_FIRST";

    /**
     * Training list for the name generator; the static initializer below uses it once per class
     * load.
     */
    public static String[] names = (new String[] {"Abas", "Abia", "Abrota", "Acacallis", "Acallaris", "Acamas", "Acamas", "Acarnan",
            "Achaeus", "Acoetes", "Acraepheus", "Actaeon", "Actor ", "Aedon", "Aegiale ", "Aegialeus ", "Aepytus", "Aerope", "Aesacus", "Aethalides",
            "Aethilla", "Aethra ", "Aetolus ", "Agamede", "Agamedes", "Agamemnon", "Agapenor", "Agastrophus", "Agave ", "Agelaus", "Aglaea",
            "Aglaulus", "Agrius", "Agron ", "Alcaeus ", "Alcathous", "Alcidice", "Alcimache", "Alcimede", "Alcimedon", "Alcimus ", "Alcinoe",
            "Alcmene", "Alcyone", "Almus ", "Aloeus", "Alope", "Alphesiboea", "Althaea ", "Althaemenes", "Amarynceus", "Amazon", "Amethyst",
            "Amphidamas", "Amphimachus", "Amphinome", "Amphinomus", "Amphion", "Amphithea", "Amyclas", "Amyntor", "Amythaon", "Anaxarete",
            "Anaxibia", "Anaxo", "Ancaeus", "Anchialus", "Andraemon", "Andreus", "Androgeus", "Antenor ", "Anthas", "Antheus", "Anthus ",
            "Anticlea", "Anticlus", "Antilochus", "Antimachus", "Antinoe", "Antinous", "Antion ", "Antiphates", "Antiphus", "Apemosyne",
            "Aphareus", "Apheidas", "Apis ", "Apisaon", "Apsyrtus", "Arcas", "Arceophon", "Arcesilaus ", "Areithous", "Aretaon", "Arete ",
            "Arganthone", "Arge", "Argea", "Argia ", "Arisbas", "Aristodemus", "Aristomachus", "Asius ", "Aspalis", "Astacus ", "Asterodia",
            "Asteropaios", "Asterope ", "Astyanassa", "Astyanax", "Astydameia", "Astynome ", "Astyoche", "Astypalaea", "Atrax ", "Atymnius",
            "Auge", "Autochthe", "Autolycus", "Automedon", "Autonoe", "Autonous", "Axylus", "Batea ", "Baubo", "Baucis", "Bianna", "Bienor ",
            "Biston", "Bormus", "Borus", "Botres", "Briseus", "Broteas", "Bucolion", "Budeia", "Buphagus ", "Bura ", "Butes", "Byblis",
            "Calesius", "Caletor", "Callidice", "Callithyia", "Calyce ", "Calydon ", "Canace", "Canethus", "Canthus ", "Capaneus", "Capys",
            "Carius", "Carystus ", "Cassiopeia ", "Caucon", "Cebriones", "Celtine", "Cerambus", "Cerdo ", "Cestrinus", "Ceyx ", "Chaeresilaus",
            "Chalciope", "Chalcodon", "Charops ", "Chelone ", "Chione ", "Chione ", "Chione ", "Chloris", "Chromia", "Chrysanthis", "Chryseis",
            "Chryses", "Chrysippe", "Chrysothemis", "Chthonia", "Chthonius", "Chthonophyle", "Cilix", "Cilla ", "Cleite", "Cleitus ", "Cleoboea",
            "Cleobule", "Cleodaeus", "Cleopatra", "Clinis", "Clonius", "Clymenus", "Clytie", "Clytius", "Clytodora ", "Clytus ", "Coeranus ",
            "Comaetho", "Copreus", "Coresus", "Coronis ", "Coön", "Cragaleus", "Cratos", "Crete ", "Creusa", "Crino", "Crisus", "Ctesippus",
            "Ctesylla", "Ctimene", "Cyanippus", "Cychreus", "Cycnus", "Cydippe", "Cydon", "Cynurus", "Cyparissus", "Daedalion", "Daedalus",
            "Dascylus", "Deileon", "Deimachus ", "Deioneus", "Deiphobus", "Deipyle", "Delphus", "Demodice", "Demonassa", "Demonice", "Demophon",
            "Deucalion", "Dexamenus", "Dia ", "Dictys", "Dimoetes", "Diocles ", "Diomede", "Dirce", "Dius", "Dolius", "Dolon ", "Dolops", "Dorus",
            "Dotis", "Dryas", "Dryope", "Dymas", "Echion", "Eioneus", "Electryone", "Eleius", "Eleuther", "Elpenor", "Elymus", "Emathion",
            "Enarete", "Endeïs", "Endymion ", "Enyeus", "Epeius", "Epicasta", "Epidaurus ", "Epipole", "Epirus ", "Epistrophus ", "Epochus",
            "Ereuthalion", "Eribotes", "Eriopis", "Eriphyle", "Erymanthus ", "Erythras", "Euchenor", "Euippe", "Eulimene", "Eumaeus", "Eumedes",
            "Euphorion ", "Europs ", "Euryalus", "Euryanassa", "Eurybates", "Eurycleia", "Eurycyda", "Eurydamas", "Eurylochus ", "Eurymachus",
            "Eurymedon ", "Eurymedousa", "Eurypyle ", "Eurypylus", "Euryte", "Eurythemis", "Eurythemista", "Eurytion", "Eurytus", "Evaechme",
            "Evippus", "Galanthis", "Gerana", "Golgos", "Gorge ", "Gorgophone", "Guneus", "Haemon", "Halaesus", "Halirrhothius", "Harpalion",
            "Harpalyce ", "Harpalycus", "Hecamede", "Heleus", "Henioche", "Herippe", "Hermippe", "Hero", "Hippocoon", "Hippodamas", "Hippodamia",
            "Hippolytus ", "Hippotes", "Hippothoe", "Hippothous", "Hodites", "Hodoedocus", "Hyacinth ", "Hyacinthus", "Hyamus", "Hyettus",
            "Hylas", "Hyllus", "Hyperbius", "Hyperenor", "Hyperes", "Hyperippe", "Hypermnestra", "Hyperochus", "Hyperphas", "Hypsenor",
            "Hyrmine", "Hyrnetho", "Ialmenus", "Iasus", "Icarius", "Icarus", "Ilione", "Ilioneus", "Imbrius", "Iodame", "Iole", "Ion ",
            "Iphianassa", "Iphianeira", "Iphicles", "Iphidamas", "Iphimedeia", "Iphinoe ", "Iphitus", "Iphthime", "Itonus", "Kaunos ",
            "Lamedon ", "Lampus", "Laodamas", "Laodamia", "Laodice ", "Laonome", "Laophoon", "Laothoe", "Lapithes ", "Leitus", "Leos",
            "Lepreus ", "Lethaea", "Leucippus ", "Leucon", "Leuconoe", "Leucophrye", "Leucus", "Lityerses", "Lophis", "Lupa ", "Lycaon ",
            "Lycaste ", "Lycastus", "Lycorus", "Lycurgus", "Lysianassa", "Lysimache", "Lysippe", "Machaon ", "Maeon", "Magnes ", "Magnesia",
            "Mantius", "Mariandynus", "Mecisteus", "Meda ", "Medôn", "Megapenthes", "Melanippus", "Melantho", "Melas ", "Meliboea",
            "Melicertes", "Melite ", "Memphis ", "Menippe", "Messene ", "Mestor", "Mestra", "Metaneira", "Metioche", "Miletus ", "Minyas ",
            "Molurus", "Munichus", "Myrina ", "Myrmidon ", "Myrmidone", "Myrrha", "Myrtilus", "Myrto ", "Mysius", "Mytilene ", "Narcissus ",
            "Naubolus ", "Nausicaa", "Nausithous", "Nemesis ", "Neoptolemus", "Nicippe", "Nireus", "Nyctimene ", "Nyctimus", "Oenoe ",
            "Oenone", "Oenotrus", "Olenus", "Omphale", "Oncius", "Orchomenus ", "Orestheus", "Orion ", "Ormenus", "Ornytion", "Ornytus",
            "Orsilochus", "Othryoneus", "Oxylus", "Paeon ", "Paeon ", "Paeon ", "Paeon ", "Pallene ", "Pandaie", "Pandareus", "Pandarus",
            "Pandora", "Panopeus", "Panthous", "Paris ", "Parthenopeus", "Patroclus", "Peirous", "Peisenor", "Peisidice", "Peisistratus ",
            "Pelopia", "Peneleos", "Penthilus", "Periboea", "Perigune", "Perileos", "Perimede ", "Perimedes", "Periphas", "Periphetes",
            "Peristhenes", "Perses", "Phaenops", "Phaethon", "Phalanthus", "Phalerus", "Pharis ", "Phemius", "Phialo", "Philemon", "Philoctetes",
            "Phlias", "Phocus", "Phocus", "Phoenix ", "Phorbas", "Phorcys ", "Phrastor", "Phrixus", "Phrontis", "Phylacus", "Phylas",
            "Phyleus", "Phyllis", "Physadeia", "Physcoa", "Phytalus", "Pleuron ", "Plexippus", "Podalirius", "Polites ", "Polyboea ",
            "Polycaon", "Polycaste", "Polydorus", "Polymele", "Polypheides", "Polystratus", "Polyxenus", "Polyxo", "Praxithea", "Presbon",
            "Proclia", "Procrustes", "Promedon", "Pronax", "Prosymnus", "Protesilaus", "Prothoenor", "Psophis ", "Pterelaos", "Ptous",
            "Pygmalion ", "Pylaemenes", "Pylaeus", "Pyraechmes", "Pyramus", "Pyrrha", "Rarus", "Rhadine", "Rhoeo", "Saon ", "Schedius",
            "Schoeneus", "Scylaceus", "Selemnus", "Selene", "Sidero", "Socus", "Solymus", "Sostratus", "Sparta ", "Staphylus", "Stentor",
            "Stheneboea", "Sthenele", "Sthenelus", "Stratonice ", "Strophius", "Stymphalus", "Syleus ", "Syme ", "Tecmessa", "Tegeates",
            "Telecleia", "Telegonus", "Telemachus", "Teleon", "Telephassa", "Tenes", "Termerus", "Teuthras", "Teuthras", "Theiodamas",
            "Themiste", "Themisto", "Theobule", "Theonoe", "Theophane", "Thero ", "Thersander", "Thersites", "Thespius", "Thestius",
            "Thestor ", "Thisbe", "Thoas", "Thoon ", "Thrasymedes", "Thymoetes", "Timandra ", "Tithonus", "Tlepolemus", "Toxeus", "Trambelus",
            "Trochilus ", "Troezen ", "Trophonius", "Tydeus", "Tyres", "Tyro", "Ucalegon", "Xanthippe ", "Xanthius", "Xanthus ", "Xuthus",
            "Zarex", "Zetes", "Zeuxippe", "Zeuxippus ", "Ander", "Ontichus"});
    public static MarkovChain nameGenerator;
    static {
        // Built once when the class loads and shared by every instance, so it is not retrained
        // each time the screen is opened.
        nameGenerator = new MarkovChain(names);
    }

    @Override public void render(float delta) {
        // Only delegates to the base rendering.
        super.render(delta);
    }

    public ChallengesScreen(HopliteGame game, String menuText, long baseIndex) {
        super(game, menuText, game.html);
        // Must be assigned before loadPage runs, because loadPage both reads from and writes to
        // it.
        prefs = World.get().mode.getPreferences();
        this.baseIndex = baseIndex;
        // Defaults to entry 1 on first use. With the fixed count of 100 and paging by that step,
        // saved starts follow 1, 101, 201 and so on.
        loadPage(prefs.getLong(SCROLL_FIRST_KEY, 1), 100);
        panel.onShow();
    }

    @Override public void exitMenu() {
        // Leaving this menu starts the challenge mode through the game instead of returning to
        // another menu.
        game.startMode(ChallengeMode.class);
    }

    void selectChallenge(long index) {
        // The index already includes baseIndex, because the tap handler adds it before calling
        // this.
        World.get().mode.startRun(index);
    }

    @Override public void hide() {
        // Read and flushed before super.hide, so the offset is on disk even if the screen is not
        // shown again in this session.
        float scrollPos = panel.scrollPane.getScrollY();
                
        prefs.putFloat(SCROLL_POS_KEY, scrollPos);
        prefs.flush();

        super.hide();
    }

    // Shows challenges first .. first + count - 1, with previous/next page buttons
    void loadPage(long first, final long count) {
        // Flushed before the panel is rebuilt, so even a page the player only passes through
        // becomes the saved starting page.
        prefs.putLong(SCROLL_FIRST_KEY, first);
        prefs.flush();

        // Removes the previous page's buttons; without this, each page change would append to the
        // old list.
        panel.clearContent();

        // No previous button on the first page. From first 101 with count 100, it leads back to 1.
        if (first > 1) {
            Actor button = panel.addImageButton(Hud.prevIcon, Assets.getText("MENU_CHALLENGE_PREVIOUS"));
            button.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    loadPage(first - count, count);
                    // After loading the earlier page, the view jumps to its bottom, where that
                    // page's next button sits.
                    panel.scrollPane.setScrollPercentY(1);
                }
            });
        }

        // Adds exactly count entries; for first 101 and count 100, these are entries 101 through
        // 200.
        for (long i = first; i < first + count; i += 1) {
            // Key is the combined number as text, defaulting to 0. A stored 1 selects the dimmed
            // icon; any other value selects the full one.
            int progress = prefs.getInteger(String.valueOf(baseIndex + i), 0);
            String name = nameGenerator.generateWithSeed(baseIndex + i);
            // The loop variable changes each pass, so the anonymous listener needs this final
            // copy.
            final long index = i;
            final Actor button = panel.addImageButton(progress == 1 ? Hud.completeDimIcon :
                    Hud.completeIcon, "#" + i  + " " + name);
            button.addListener(new ActorGestureListener() {
                // Inside tap, the parameters count and button shadow the outer page size and
                // actor; only index and baseIndex are used here.
                @Override public void tap(InputEvent event, float x, float y, int count, int button) {
                    selectChallenge(index + baseIndex);
                }
            });
        }
        // With count 100 the bound is 99901, so the page starting at 99801 still offers next, and
        // the page starting at 99901 (ending at 100000) does not.
        if (first < 100001 - count) {
            Actor button = panel.addImageButton(Hud.nextIcon, Assets.getText("MENU_CHALLENGE_NEXT"));
            button.addListener(new ChangeListener() {
                @Override public void changed(ChangeEvent event, Actor actor) {
                    loadPage(first + count, count);
                    // A newly loaded later page starts scrolled to its top.
                    panel.scrollPane.setScrollPercentY(0);
                }
            });
        }
    }

    @Override public void resize(int width, int height) {
        // The base resize runs before the saved offset is applied.
        super.resize(width, height);

        float scrollPos = prefs.getFloat(SCROLL_POS_KEY, 0);
        // Lays out first so the pane knows its content height; setScrollY clamps to the current
        // maximum, so a stale layout could cut the offset short.
        panel.scrollPane.layout();
        panel.scrollPane.setScrollY(scrollPos);
        // Makes the shown position match the new value at once rather than scrolling there over
        // later frames.
        panel.scrollPane.updateVisualScroll();
    }
}
