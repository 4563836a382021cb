// Stand-in for the dating server: an in-process server keeping its state in memory (not the real service).
// It does the work of each action of tn.phoenix.api against its own members, photos, likes, mails and rooms.
package tn.phoenix.api.server;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import tn.phoenix.api.actions.ActivitiesAction;
import tn.phoenix.api.actions.AddFavouriteAction;
import tn.phoenix.api.actions.AddUserLikeAction;
import tn.phoenix.api.actions.ChangePrimaryPhotoAction;
import tn.phoenix.api.actions.ContactUsGetAction;
import tn.phoenix.api.actions.ContactUsSendAction;
import tn.phoenix.api.actions.EditProfileAction;
import tn.phoenix.api.actions.FunnelAction;
import tn.phoenix.api.actions.GeoSuggestAction;
import tn.phoenix.api.actions.LikeOrNotGalleryAction;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.MatchesAction;
import tn.phoenix.api.actions.MessagesAction;
import tn.phoenix.api.actions.PasswordReminderAction;
import tn.phoenix.api.actions.PaymentZoneAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.RefreshTokenAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.actions.RemarketingBannerAction;
import tn.phoenix.api.actions.RemoveFavouriteAction;
import tn.phoenix.api.actions.RemovePhotoAction;
import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.actions.SendMailAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.SetMessagesReadAction;
import tn.phoenix.api.actions.SkipUserLikeAction;
import tn.phoenix.api.actions.StartOneClickAction;
import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.actions.StartSmsChatAction;
import tn.phoenix.api.actions.TrackInstallAction;
import tn.phoenix.api.actions.TrackProfileViewAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.actions.VersionCheckAction;
import tn.phoenix.api.actions.WhoLikedMeAction;
import tn.phoenix.api.actions.reportUser.GetReportUserReasonsAction;
import tn.phoenix.api.actions.reportUser.ReportUserAction;
import tn.phoenix.api.data.ActivityData;
import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.ContactUsCategoryData;
import tn.phoenix.api.data.ContactUsData;
import tn.phoenix.api.data.ContactUsSendStatus;
import tn.phoenix.api.data.ContactUsSubjectData;
import tn.phoenix.api.data.GeoSuggestData;
import tn.phoenix.api.data.LikeOrNotGalleryData;
import tn.phoenix.api.data.LikeOrNotUser;
import tn.phoenix.api.data.MailData;
import tn.phoenix.api.data.PasswordReminderData;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.ProfilePropertyDictionaries;
import tn.phoenix.api.data.Property;
import tn.phoenix.api.data.ReportReasonsData;
import tn.phoenix.api.data.SafeModeSettings;
import tn.phoenix.api.data.SearchUsersData;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.User;
import tn.phoenix.api.data.chatrooms.RoomInfo;
import tn.phoenix.api.data.chatrooms.SendRoomMessageResult;
import tn.phoenix.api.data.payment.BehaviourBannerData;
import tn.phoenix.api.data.payment.CommunicationBannerData;
import tn.phoenix.api.data.payment.PaymentZoneData;
import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.RPCResponse;
import tn.phoenix.api.rpc.RPCResult;
import tn.phoenix.api.rpc.SendWinkAction;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.LeaveRoomAction;
import tn.phoenix.api.rpc.chatrooms.QuitRoomsAction;
import tn.phoenix.api.rpc.chatrooms.RoomHistoryAction;
import tn.phoenix.api.rpc.chatrooms.RoomMembersAction;
import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;
import tn.phoenix.api.rpc.chatrooms.RoomsListAction;
import tn.phoenix.api.rpc.chatrooms.SendMessageAction;

public class StandInServer {

    private static final int MIN_AGE = 18;
    private static final int MAIL_PAGE = 20;
    private static final int GALLERY_PAGE = 10;
    private static final int SUGGEST_MAX = 10;
    private static final int MIN_VERSION_CODE = 1;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern SCREEN_NAME = Pattern.compile("[A-Za-z0-9_.]{3,20}");
    private static final String PAYMENT_PATH = "/pay/membership?zone=";
    private static final String PAYMENT_PAGE = "https://m.example.com" + PAYMENT_PATH;
    /** The values of each profile property: its name, then the values. */
    private static final String[][] PROFILE_PROPERTIES = {
            {"ABOUT_HEIGHT", "Under 160 cm", "160-170 cm", "170-180 cm", "180-190 cm", "Over 190 cm"},
            {"ABOUT_BUILD", "Slim", "Average", "Athletic", "Large"},
            {"ABOUT_ORIENTATION", "Straight", "Gay", "Bisexual"},
            {"ABOUT_FAMILY_STATUS", "Single", "Divorced", "Widowed", "Separated"},
            {"ABOUT_SMOKER", "No", "Sometimes", "Yes"},
            {"ABOUT_DRINK", "No", "Socially", "Yes"},
            {"ABOUT_CHILDREN", "No", "Yes, living with me", "Yes, not living with me"},
            {"ABOUT_LOOKING_FOR", "Friendship", "Dating", "Long-term relationship"}};

    private static StandInServer instance;

    public static synchronized StandInServer getInstance() {
        if (instance == null) {
            instance = new StandInServer();
        }
        return instance;
    }

    /** Forgets all state: the next getInstance() starts from the seed data again. */
    public static synchronized void reset() {
        instance = null;
    }

    private static class Member {
        String id;
        String email;
        String login;
        String password;
        String gender;
        String lookingFor;
        long birthday;
        String location;
        /** The known place the location names, or null. */
        Place place;
        String description;
        String postcode;
        /** The phone number for SMS chats. */
        String msisdn;
        boolean online;
        final List<Photo> photos = new ArrayList<Photo>();
        final Set<String> liked = new LinkedHashSet<String>();
        final Set<String> skipped = new HashSet<String>();
        final Set<String> winked = new HashSet<String>();
        final Set<String> favourites = new LinkedHashSet<String>();
        final List<ActivityData> activities = new ArrayList<ActivityData>();
        final Map<String, String> properties = new HashMap<String, String>();
        String contactCategoryId;
        /** The like-or-not run, in the order offered: the app's offset counts the members shown since its first page. */
        final List<String> gallery = new ArrayList<String>();
    }

    private static class Room {
        String id;
        String title;
        String topic;
        final Set<String> members = new LinkedHashSet<String>();
        final List<SendRoomMessageResult> history = new ArrayList<SendRoomMessageResult>();
    }

    private static class Place {
        String name;
        String countryId;
        String country;
    }

    private final Map<String, Member> members = new LinkedHashMap<String, Member>();
    private final List<MailData> mails = new ArrayList<MailData>();
    private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    private final List<Place> places = new ArrayList<Place>();
    private final List<Property> reportReasons = new ArrayList<Property>();
    /** reporter id + "/" + reported id -> { reason id, other reason text } */
    private final Map<String, String[]> reports = new HashMap<String, String[]>();
    private final ContactUsData contactUs = new ContactUsData();
    private final Set<String> installs = new LinkedHashSet<String>();
    private final Map<Integer, List<BannerListData.Banner>> remarketingBanners = new HashMap<Integer, List<BannerListData.Banner>>();

    private Context context;
    private String session;
    private String sessionMemberId;
    private int nextId = 1;

    private StandInServer() {
        for (String[] row : readData("places.txt", 3)) {
            Place place = new Place();
            place.name = row[0];
            place.countryId = row[1];
            place.country = row[2];
            places.add(place);
        }
        for (String[] row : readData("members.txt", 9)) {
            Member member = new Member();
            member.id = newId("u");
            member.login = row[0];
            member.email = row[1];
            member.password = row[2];
            member.gender = row[3];
            member.lookingFor = row[4];
            Calendar birthday = Calendar.getInstance();
            birthday.add(Calendar.YEAR, -Integer.parseInt(row[5]));
            birthday.add(Calendar.DAY_OF_YEAR, -1);
            member.birthday = birthday.getTimeInMillis();
            setLocation(member, row[6]);
            member.online = Boolean.parseBoolean(row[7]);
            member.description = row[8];
            members.put(member.id, member);
        }
        for (String[] row : readData("banners.txt", 3)) {
            BannerListData.Banner banner = new BannerListData.Banner();
            banner.setImageUrl(row[1]);
            banner.setUrl(row[2]);
            int zone = Integer.parseInt(row[0]);
            if (!remarketingBanners.containsKey(zone)) {
                remarketingBanners.put(zone, new ArrayList<BannerListData.Banner>());
            }
            remarketingBanners.get(zone).add(banner);
        }
        addRoom("Lobby", "Say hello to everybody.");
        addRoom("Over 30", "For members over thirty.");
        addRoom("Night owls", "Talk after midnight.");
        // Members online on this server sit in the lobby.
        Room lobby = rooms.values().iterator().next();
        for (Member member : members.values()) {
            if (member.online) {
                lobby.members.add(member.id);
            }
        }
        reportReasons.add(new Property("1", "Fake profile"));
        reportReasons.add(new Property("2", "Offensive photos"));
        reportReasons.add(new Property("3", "Rude or abusive messages"));
        reportReasons.add(new Property("4", "Spam or advertising"));
        reportReasons.add(new Property("5", "Other"));
        addContactCategory("1", "My account", new String[]{"1", "Cannot sign in"}, new String[]{"2", "Change my e-mail"},
                new String[]{"3", "Delete my profile"});
        addContactCategory("2", "Payments", new String[]{"4", "Billing question"}, new String[]{"5", "Membership"});
        addContactCategory("3", "Report a problem", new String[]{"6", "Something does not work"});
        addContactCategory("4", "Other");
    }

    /** The context used to read photos from content Uris and to keep uploaded photos. */
    public synchronized void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The session id of the member signed in on this device, or null. */
    public synchronized String getSession() {
        return session;
    }

    // ---------------------------------------------------------------- server actions

    public synchronized void execute(ServerAction action) throws Exception {
        ServerResponse response;
        if (action instanceof RegistrationAction) {
            response = register((RegistrationAction) action);
        } else if (action instanceof LoginAction) {
            response = login((LoginAction) action);
        } else if (action instanceof PasswordReminderAction) {
            response = remindPassword(((PasswordReminderAction) action).getEmail());
        } else if (action instanceof GeoSuggestAction) {
            response = suggest(((GeoSuggestAction) action).getQuery());
        } else if (action instanceof ContactUsGetAction) {
            response = contactUsGet();
        } else if (action instanceof ContactUsSendAction) {
            response = contactUsSend((ContactUsSendAction) action);
        } else if (action instanceof VersionCheckAction) {
            response = ok(((VersionCheckAction) action).getVersionCode() < MIN_VERSION_CODE);
        } else if (action instanceof TrackInstallAction) {
            String referrer = ((TrackInstallAction) action).getReferrer();
            response = ok(installs.add(referrer == null ? "" : referrer));
        } else if (action instanceof FunnelAction) {
            // Without a session the member has to start again from the start screen.
            ((FunnelAction) action).setRedirectToStart(me() == null);
            response = ok(Boolean.TRUE);
        } else if (me() == null) {
            response = fail("Please sign in.");
        } else {
            response = executeSignedIn(action, me());
        }
        action.setResponse(response);
    }

    private ServerResponse executeSignedIn(ServerAction action, Member me) throws Exception {
        if (action instanceof LogoutAction) {
            me.online = false;
            for (Room room : rooms.values()) {
                room.members.remove(me.id);
            }
            session = null;
            sessionMemberId = null;
            return ok(Boolean.TRUE);
        } else if (action instanceof RefreshTokenAction) {
            session = UUID.randomUUID().toString();
            return ok(session);
        } else if (action instanceof ProfileAction) {
            return profile((ProfileAction) action, me);
        } else if (action instanceof EditProfileAction) {
            return editProfile(me, ((EditProfileAction) action).getFields());
        } else if (action instanceof SmsAction) {
            if (((SmsAction) action).getPlace() == null) {
                return fail("Please say where the phone number is asked for.");
            }
            me.msisdn = ((SmsAction) action).getMsisdn();
            return ok(Boolean.TRUE);
        } else if (action instanceof UploadPhotoAction) {
            return uploadPhoto(me, ((UploadPhotoAction) action).getUri());
        } else if (action instanceof ChangePrimaryPhotoAction) {
            Photo photo = findPhoto(me, ((ChangePrimaryPhotoAction) action).getPhotoId());
            if (photo == null) {
                return fail("This photo was not found.");
            }
            for (Photo each : me.photos) {
                each.setPrimary(each == photo);
            }
            return ok(copy(photo));
        } else if (action instanceof RemovePhotoAction) {
            Photo photo = findPhoto(me, ((RemovePhotoAction) action).getPhotoId());
            if (photo == null) {
                return fail("This photo was not found.");
            }
            me.photos.remove(photo);
            new File(Uri.parse(photo.getFullSizeUrl()).getPath()).delete();
            if (photo.isPrimary() && !me.photos.isEmpty()) {
                me.photos.get(0).setPrimary(true);
            }
            return ok(Boolean.TRUE);
        } else if (action instanceof SearchAction) {
            return search(me, (SearchAction) action);
        } else if (action instanceof LikeOrNotGalleryAction) {
            return gallery(me, ((LikeOrNotGalleryAction) action).getOffset());
        } else if (action instanceof AddUserLikeAction) {
            Member other = members.get(((AddUserLikeAction) action).getUserId());
            if (other == null || other == me) {
                return fail("This member was not found.");
            }
            me.skipped.remove(other.id);
            if (me.liked.add(other.id)) {
                addActivity(other, ActivityData.Type.LIKE, me.id);
            }
            return ok(other.liked.contains(me.id));
        } else if (action instanceof SkipUserLikeAction) {
            Member other = members.get(((SkipUserLikeAction) action).getUserId());
            if (other == null || other == me) {
                return fail("This member was not found.");
            }
            me.liked.remove(other.id);
            me.skipped.add(other.id);
            return ok(Boolean.TRUE);
        } else if (action instanceof MatchesAction) {
            List<User> users = new ArrayList<User>();
            for (String id : me.liked) {
                Member other = members.get(id);
                if (other.liked.contains(me.id)) {
                    users.add(toUser(other, me, new User()));
                }
            }
            return ok(users);
        } else if (action instanceof WhoLikedMeAction) {
            List<User> users = new ArrayList<User>();
            for (Member other : members.values()) {
                if (other.liked.contains(me.id)) {
                    users.add(toUser(other, me, new User()));
                }
            }
            return ok(users);
        } else if (action instanceof AddFavouriteAction || action instanceof RemoveFavouriteAction) {
            boolean add = action instanceof AddFavouriteAction;
            String id = add ? ((AddFavouriteAction) action).getUserId() : ((RemoveFavouriteAction) action).getUserId();
            Member other = members.get(id);
            if (other == null || other == me) {
                return fail("This member was not found.");
            }
            if (add) {
                me.favourites.add(id);
            } else {
                me.favourites.remove(id);
            }
            return ok(Boolean.TRUE);
        } else if (action instanceof TrackProfileViewAction) {
            Member other = members.get(((TrackProfileViewAction) action).getUserId());
            if (other == null) {
                return fail("This member was not found.");
            }
            if (other != me) {
                addActivity(other, ActivityData.Type.VIEW, me.id);
            }
            return ok(Boolean.TRUE);
        } else if (action instanceof ActivitiesAction) {
            List<ActivityData> list = new ArrayList<ActivityData>();
            for (int i = me.activities.size() - 1; i >= 0; i--) {
                ActivityData activity = me.activities.get(i);
                list.add(copy(activity));
                if (((ActivitiesAction) action).isMarkAsRead()) {
                    activity.setRead(true);
                }
            }
            return ok(list);
        } else if (action instanceof SendMailAction) {
            return sendMail(me, (SendMailAction) action);
        } else if (action instanceof MessagesAction) {
            return messages(me, (MessagesAction) action);
        } else if (action instanceof SetMessagesReadAction) {
            String userId = ((SetMessagesReadAction) action).getUserId();
            int count = 0;
            for (MailData mail : mails) {
                if (!mail.isRead() && me.id.equals(mail.getRecipientId()) && mail.getSenderId().equals(userId)) {
                    mail.setRead(true);
                    count++;
                }
            }
            for (ActivityData activity : me.activities) {
                if (activity.getType() == ActivityData.Type.MAIL && activity.getUserId().equals(userId)) {
                    activity.setRead(true);
                }
            }
            return ok(count);
        } else if (action instanceof GetReportUserReasonsAction) {
            String userId = ((GetReportUserReasonsAction) action).getUserId();
            if (!members.containsKey(userId)) {
                return fail("This member was not found.");
            }
            ReportReasonsData data = new ReportReasonsData();
            for (Property reason : reportReasons) {
                data.getReasonList().add(new Property(reason.getId(), reason.getTitle()));
            }
            String[] report = reports.get(me.id + "/" + userId);
            data.setAlreadyReported(report != null);
            data.setChosenReasonId(report != null ? Integer.parseInt(report[0]) : 0);
            return ok(data);
        } else if (action instanceof ReportUserAction) {
            return report(me, (ReportUserAction) action);
        } else if (action instanceof PaymentZoneAction) {
            PaymentZoneData data = new PaymentZoneData();
            data.setBehaviourBanner(banners());
            return ok(data);
        } else if (action instanceof StartSmsChatAction) {
            if (!members.containsKey(((StartSmsChatAction) action).getUserId())) {
                return fail("This member was not found.");
            }
            // SMS chat is a paid feature, and no payment can be made here.
            ServerResponse response = fail("SMS chat needs a paid membership.");
            HashMap<String, String[]> description = new HashMap<String, String[]>();
            description.put("paymentUrl", new String[]{PAYMENT_PAGE + "sms_chat"});
            response.getMeta().setDescription(description);
            return response;
        } else if (action instanceof StartOneClickAction) {
            return fail("One-click payment is not available.");
        } else if (action instanceof RemarketingBannerAction) {
            BannerListData data = new BannerListData();
            data.setZone(((RemarketingBannerAction) action).getZone());
            List<BannerListData.Banner> banners = remarketingBanners.get(data.getZone());
            for (int i = 0; banners != null && i < banners.size(); i++) {
                BannerListData.Banner banner = new BannerListData.Banner();
                banner.setImageUrl(shippedFile(banners.get(i).getImageUrl()));
                banner.setUrl(banners.get(i).getUrl());
                data.getBanners().add(banner);
            }
            return ok(data);
        }
        throw new UnsupportedOperationException(action.getClass().getSimpleName());
    }

    // ---------------------------------------------------------------- RPC actions

    public synchronized void execute(RPCAction action) throws Exception {
        Member me = me();
        RPCResult result = new RPCResult();
        result.setStatus(RPCResult.Status.SUCCESS);
        if (me == null) {
            result.setStatus(RPCResult.Status.ERROR);
        } else if (action instanceof SendWinkAction) {
            Member other = members.get(((SendWinkAction) action).getUserId());
            if (other == null || other == me) {
                result.setStatus(RPCResult.Status.ERROR);
            } else {
                me.winked.add(other.id);
                addActivity(other, ActivityData.Type.WINK, me.id);
                result.setData(Boolean.TRUE);
            }
        } else if (action instanceof RoomsListAction) {
            List<RoomInfo> list = new ArrayList<RoomInfo>();
            for (Room room : rooms.values()) {
                RoomInfo info = new RoomInfo();
                info.setRid(room.id);
                info.setTitle(room.title);
                info.setUsersCount(room.members.size());
                list.add(info);
            }
            result.setData(list);
        } else if (action instanceof JoinRoomAction) {
            Room room = rooms.get(((JoinRoomAction) action).getRoomId());
            if (room == null) {
                result.setStatus(RPCResult.Status.ERROR);
            } else {
                room.members.add(me.id);
                Map<String, String> data = new HashMap<String, String>();
                data.put("title", room.title);
                data.put("body", room.topic);
                result.setData(data);
            }
        } else if (action instanceof LeaveRoomAction) {
            Room room = rooms.get(((LeaveRoomAction) action).getRoomId());
            result.setData(room != null && room.members.remove(me.id));
        } else if (action instanceof QuitRoomsAction) {
            boolean left = false;
            for (Room room : rooms.values()) {
                left |= room.members.remove(me.id);
            }
            result.setData(left);
        } else if (action instanceof RoomHistoryAction) {
            Room room = rooms.get(((RoomHistoryAction) action).getRoomId());
            if (room == null) {
                result.setStatus(RPCResult.Status.ERROR);
            } else {
                List<SendRoomMessageResult> list = new ArrayList<SendRoomMessageResult>();
                for (SendRoomMessageResult message : room.history) {
                    list.add(copy(message));
                }
                result.setData(list);
            }
        } else if (action instanceof RoomMembersAction) {
            Room room = rooms.get(((RoomMembersAction) action).getRoomId());
            if (room == null) {
                result.setStatus(RPCResult.Status.ERROR);
            } else {
                result.setData(new ArrayList<String>(room.members));
            }
        } else if (action instanceof RoomVCardRequestAction) {
            List<User> list = new ArrayList<User>();
            for (String id : ((RoomVCardRequestAction) action).getIds()) {
                Member other = members.get(id);
                if (other != null) {
                    list.add(toUser(other, me, new User()));
                }
            }
            result.setData(list);
        } else if (action instanceof SendMessageAction) {
            SendMessageAction send = (SendMessageAction) action;
            Room room = rooms.get(send.getRoomId());
            if (room == null || !room.members.contains(me.id) || isBlank(send.getText())) {
                result.setStatus(RPCResult.Status.ERROR);
            } else {
                SendRoomMessageResult message = new SendRoomMessageResult();
                message.setId(newId("rm"));
                message.setRoomId(room.id);
                message.setSenderId(me.id);
                message.setBody(send.getText().trim());
                message.setTime(System.currentTimeMillis());
                room.history.add(message);
                result.setData(copy(message));
            }
        } else {
            throw new UnsupportedOperationException(action.getClass().getSimpleName());
        }
        RPCResponse response = new RPCResponse();
        response.setResult(result);
        action.setResponse(response);
    }

    // ---------------------------------------------------------------- work of the actions

    private ServerResponse register(RegistrationAction action) {
        List<String> errors = new ArrayList<String>();
        String email = action.getEmail() == null ? "" : action.getEmail().trim();
        if (!EMAIL.matcher(email).matches()) {
            errors.add("Please enter a valid e-mail.");
        } else if (findByLogin(email) != null) {
            errors.add("This e-mail is already registered.");
        }
        if (action.getPassword() == null || action.getPassword().length() < 6) {
            errors.add("The password needs at least 6 characters.");
        }
        String login = action.getLogin() == null ? "" : action.getLogin().trim();
        if (login.length() > 0) {
            checkScreenName(login, null, errors);
        }
        if (!isGender(action.getGender())) {
            errors.add("Please choose your gender.");
        }
        if (action.getLookingFor() != null && !isGender(action.getLookingFor())) {
            errors.add("Please choose whom you are looking for.");
        }
        if (action.getBirthday() == 0 || age(action.getBirthday()) < MIN_AGE) {
            errors.add("You must be at least " + MIN_AGE + " years old.");
        }
        if (!errors.isEmpty()) {
            return fail(errors.toArray(new String[errors.size()]));
        }
        Member member = new Member();
        member.id = newId("u");
        member.email = email;
        member.login = login.length() > 0 ? login : null;
        member.password = action.getPassword();
        member.gender = action.getGender().toLowerCase();
        member.lookingFor = action.getLookingFor() == null ? null : action.getLookingFor().toLowerCase();
        member.birthday = action.getBirthday();
        setLocation(member, action.getLocation());
        members.put(member.id, member);
        return ok(signIn(member));
    }

    private ServerResponse login(LoginAction action) {
        Member member = findByLogin(action.getLogin());
        if (member == null || action.getPassword() == null || !member.password.equals(action.getPassword())) {
            return fail("Wrong e-mail, screen name or password.");
        }
        return ok(signIn(member));
    }

    private ServerResponse remindPassword(String email) {
        Member member = null;
        for (Member each : members.values()) {
            if (email != null && each.email.equalsIgnoreCase(email.trim())) {
                member = each;
            }
        }
        if (member == null) {
            return fail("No member is registered with this e-mail.");
        }
        PasswordReminderData data = new PasswordReminderData();
        data.setMessage("A password reminder was sent to " + member.email + ".");
        return ok(data);
    }

    private ServerResponse suggest(String query) {
        GeoSuggestData data = new GeoSuggestData();
        if (!isBlank(query)) {
            String q = query.trim().toLowerCase();
            List<String> contains = new ArrayList<String>();
            for (Place place : places) {
                String name = place.name + ", " + place.country;
                if (name.toLowerCase().startsWith(q)) {
                    data.getLocations().add(name);
                } else if (name.toLowerCase().contains(q)) {
                    contains.add(name);
                }
            }
            data.getLocations().addAll(contains);
            if (data.getLocations().size() > SUGGEST_MAX) {
                data.setLocations(new ArrayList<String>(data.getLocations().subList(0, SUGGEST_MAX)));
            }
        }
        return ok(data);
    }

    private ServerResponse contactUsGet() {
        ContactUsData data = new ContactUsData();
        Member me = me();
        data.setSelectedCategoryId(me != null ? me.contactCategoryId : null);
        for (Map.Entry<String, ContactUsCategoryData> entry : contactUs.getCategories().entrySet()) {
            ContactUsCategoryData category = new ContactUsCategoryData();
            category.setTitle(entry.getValue().getTitle());
            if (entry.getValue().getSubjects() != null) {
                category.setSubjects(new LinkedHashMap<String, ContactUsSubjectData>(entry.getValue().getSubjects()));
            }
            data.getCategories().put(entry.getKey(), category);
        }
        return ok(data);
    }

    private ServerResponse contactUsSend(ContactUsSendAction action) {
        ContactUsCategoryData category = action.getCategoryId() == null ? null : contactUs.getCategories().get(action.getCategoryId());
        if (category == null) {
            return fail("Please choose a category.");
        }
        if (category.getSubjects() != null && !category.getSubjects().containsKey(action.getSubjectId())) {
            return fail("Please choose a subject.");
        }
        if (isBlank(action.getMessage())) {
            return fail("Please write your message.");
        }
        Member me = me();
        if (me != null) {
            me.contactCategoryId = action.getCategoryId();
        }
        ContactUsSendStatus status = new ContactUsSendStatus();
        status.setStatus(ContactUsSendStatus.Status.SEND);
        return ok(status);
    }

    private ServerResponse profile(ProfileAction action, Member me) {
        boolean own = isBlank(action.getUserId()) || me.id.equals(action.getUserId());
        if (own && me.login == null) {
            // A member without a screen name finishes the funnel screens first.
            action.setRedirectFunnel(true);
            return fail("Please choose a screen name.");
        }
        Member member = own ? me : members.get(action.getUserId());
        if (member == null) {
            return fail("This member was not found.");
        }
        Profile profile = toUser(member, me, new Profile());
        profile.setSmsChatAvailable(!own);
        if (own) {
            profile.setEmail(me.email);
            profile.setPostcode(me.postcode);
            profile.setMsisdn(me.msisdn);
            Profile.ActivityCounters counters = new Profile.ActivityCounters();
            for (MailData mail : mails) {
                if (!mail.isRead() && me.id.equals(mail.getRecipientId())) {
                    counters.mail++;
                }
            }
            profile.setActivityCounters(counters);
            ProfilePropertyDictionaries dictionaries = new ProfilePropertyDictionaries();
            Set<String> countries = new HashSet<String>();
            for (Place place : places) {
                if (countries.add(place.countryId)) {
                    dictionaries.getAvailableCountries().add(new Property(place.countryId, place.country));
                }
            }
            for (String[] row : PROFILE_PROPERTIES) {
                ProfilePropertyDictionaries.PropertyArray values = new ProfilePropertyDictionaries.PropertyArray();
                for (int i = 1; i < row.length; i++) {
                    values.add(new Property(Integer.toString(i), row[i]));
                }
                dictionaries.getProfileProperties().put(row[0], values);
            }
            profile.setDictionaries(dictionaries);
            SafeModeSettings safeMode = new SafeModeSettings();
            safeMode.setAvailable(true);
            profile.setSafeModeSettings(safeMode);
        } else {
            profile.setReported(reports.containsKey(me.id + "/" + member.id));
        }
        profile.setBehaviourBanner(banners());
        profile.setPaid(false);
        return ok(profile);
    }

    private ServerResponse editProfile(Member me, Map<String, String> fields) {
        List<String> errors = new ArrayList<String>();
        String login = fields.get("login");
        if (login != null) {
            checkScreenName(login.trim(), me, errors);
        }
        String email = fields.get("email");
        if (email != null) {
            Member owner = findByLogin(email.trim());
            if (!EMAIL.matcher(email.trim()).matches()) {
                errors.add("Please enter a valid e-mail.");
            } else if (owner != null && owner != me) {
                errors.add("This e-mail is already registered.");
            }
        }
        String password = fields.get("password");
        if (password != null && password.length() < 6) {
            errors.add("The password needs at least 6 characters.");
        }
        if (password != null && !me.password.equals(fields.get("currentPassword"))) {
            errors.add("Your current password is wrong.");
        }
        if (fields.get("gender") != null && !isGender(fields.get("gender"))) {
            errors.add("Please choose your gender.");
        }
        if (fields.get("lookingFor") != null && !isGender(fields.get("lookingFor"))) {
            errors.add("Please choose whom you are looking for.");
        }
        long birthday = 0;
        if (fields.get("birthday") != null) {
            try {
                birthday = Long.parseLong(fields.get("birthday"));
            } catch (NumberFormatException e) {
                birthday = 0;
            }
            if (birthday == 0 || age(birthday) < MIN_AGE) {
                errors.add("You must be at least " + MIN_AGE + " years old.");
            }
        }
        for (String[] row : PROFILE_PROPERTIES) {
            String value = fields.get(row[0]);
            if (value != null && !java.util.Arrays.asList(row).subList(1, row.length).contains(value)) {
                errors.add("Please choose one of the given values.");
            }
        }
        if (!errors.isEmpty()) {
            return fail(errors.toArray(new String[errors.size()]));
        }
        for (String[] row : PROFILE_PROPERTIES) {
            if (fields.get(row[0]) != null) {
                me.properties.put(row[0], fields.get(row[0]));
            }
        }
        if (login != null) {
            me.login = login.trim();
        }
        if (email != null) {
            me.email = email.trim();
        }
        if (password != null) {
            me.password = password;
        }
        if (fields.get("gender") != null) {
            me.gender = fields.get("gender").toLowerCase();
        }
        if (fields.get("lookingFor") != null) {
            me.lookingFor = fields.get("lookingFor").toLowerCase();
        }
        if (birthday != 0) {
            me.birthday = birthday;
        }
        if (fields.get("location") != null) {
            setLocation(me, fields.get("location"));
        }
        if (fields.get("description") != null) {
            me.description = fields.get("description");
        }
        if (fields.get("postcode") != null) {
            me.postcode = fields.get("postcode").trim();
        }
        return profile(new ProfileAction(null), me);
    }

    private ServerResponse uploadPhoto(Member me, String uriString) throws Exception {
        if (isBlank(uriString)) {
            return fail("No photo was chosen.");
        }
        byte[] bytes = readBytes(uriString);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bytes.length == 0) {
            return fail("This file is not a photo.");
        }
        File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "standin_photos");
        dir.mkdirs();
        Photo photo = new Photo();
        photo.setPhotoId(newId("p"));
        File file = new File(dir, photo.getPhotoId() + ".img");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        String url = Uri.fromFile(file).toString();
        photo.setFullSizeUrl(url);
        photo.setPreviewUrl(url);
        photo.getImgSize().setWidth(Math.max(options.outWidth, 0));
        photo.setPrimary(me.photos.isEmpty());
        me.photos.add(photo);
        return ok(copy(photo));
    }

    private byte[] readBytes(String uriString) throws Exception {
        Uri uri = Uri.parse(uriString);
        InputStream in;
        if ("content".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme())) {
            if (context == null) {
                throw new IllegalStateException("No context to read " + uriString);
            }
            in = context.getContentResolver().openInputStream(uri);
        } else {
            in = new FileInputStream("file".equals(uri.getScheme()) ? uri.getPath() : uriString);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private ServerResponse search(Member me, SearchAction action) {
        String location = isBlank(action.getLocation()) ? null : action.getLocation().trim().toLowerCase();
        List<User> found = new ArrayList<User>();
        for (Member member : members.values()) {
            if (member == me) {
                continue;
            }
            int age = age(member.birthday);
            if (action.getGender() != null && !action.getGender().equalsIgnoreCase(member.gender)
                    || action.getStartAge() > 0 && age < action.getStartAge()
                    || action.getEndAge() > 0 && age > action.getEndAge()
                    || action.isWithPhoto() && member.photos.isEmpty()
                    || action.isOnline() && !member.online) {
                continue;
            }
            if (location != null && !(member.location != null && member.location.toLowerCase().contains(location)
                    || member.place != null && location.equalsIgnoreCase(member.place.countryId))) {
                continue;
            }
            found.add(toUser(member, me, new User()));
        }
        SearchUsersData data = new SearchUsersData();
        int from = Math.min(Math.max(action.getOffset(), 0), found.size());
        int to = action.getLimit() > 0 ? Math.min(from + action.getLimit(), found.size()) : found.size();
        data.setUsers(new ArrayList<User>(found.subList(from, to)));
        data.setBehaviourBanner(banners());
        return ok(data);
    }

    private ServerResponse gallery(Member me, int offset) {
        // A first page starts a new run of the members not rated yet; members rated since stay in
        // the run, so that the offset keeps its place, and new candidates join its end.
        if (offset <= 0) {
            me.gallery.clear();
        }
        for (Member member : members.values()) {
            if (member != me && !me.liked.contains(member.id) && !me.skipped.contains(member.id)
                    && !member.photos.isEmpty() && (me.lookingFor == null || me.lookingFor.equals(member.gender))
                    && !me.gallery.contains(member.id)) {
                me.gallery.add(member.id);
            }
        }
        List<User> page = new ArrayList<User>();
        for (int i = Math.max(offset, 0); i < Math.min(offset + GALLERY_PAGE, me.gallery.size()); i++) {
            page.add(toUser(members.get(me.gallery.get(i)), me, new LikeOrNotUser()));
        }
        LikeOrNotGalleryData data = new LikeOrNotGalleryData();
        data.setUserGallery(page);
        return ok(data);
    }

    private ServerResponse sendMail(Member me, SendMailAction action) {
        Member other = members.get(action.getRecipientId());
        if (other == null || other == me) {
            return fail("This member was not found.");
        }
        if (isBlank(action.getBody())) {
            return fail("Please write your message.");
        }
        MailData mail = new MailData();
        mail.setId(newId("m"));
        mail.setSenderId(me.id);
        mail.setRecipientId(other.id);
        mail.setSubject(action.getSubject());
        mail.setBody(action.getBody());
        mail.setTime(System.currentTimeMillis());
        mails.add(mail);
        addActivity(other, ActivityData.Type.MAIL, me.id);
        return ok(copy(mail));
    }

    private ServerResponse messages(Member me, MessagesAction action) {
        String userId = action.getUserId();
        List<MailData> list = new ArrayList<MailData>();
        for (int i = mails.size() - 1; i >= 0; i--) {
            MailData mail = mails.get(i);
            if (me.id.equals(mail.getSenderId()) && mail.getRecipientId().equals(userId)
                    || me.id.equals(mail.getRecipientId()) && mail.getSenderId().equals(userId)) {
                list.add(copy(mail));
            }
        }
        int from = Math.min(Math.max(action.getOffset(), 0), list.size());
        return ok(new ArrayList<MailData>(list.subList(from, Math.min(from + MAIL_PAGE, list.size()))));
    }

    private ServerResponse report(Member me, ReportUserAction action) {
        if (!members.containsKey(action.getUserId()) || action.getUserId().equals(me.id)) {
            return fail("This member was not found.");
        }
        String key = me.id + "/" + action.getUserId();
        if (action.getMode() == ReportUserAction.Mode.CANCEL) {
            if (reports.remove(key) == null) {
                return fail("This member was not reported.");
            }
            return ok(Boolean.TRUE);
        }
        if (action.getMode() == ReportUserAction.Mode.CHANGE && !reports.containsKey(key)) {
            return fail("This member was not reported.");
        }
        if (action.getMode() == ReportUserAction.Mode.REPORT && reports.containsKey(key)) {
            return fail("You have already reported this member.");
        }
        boolean known = false;
        for (Property reason : reportReasons) {
            known |= reason.getId().equals(action.getReasonId());
        }
        if (!known) {
            return fail("Please choose a reason.");
        }
        reports.put(key, new String[]{action.getReasonId(), action.getOtherReasonText()});
        return ok(Boolean.TRUE);
    }

    /** Payment banners of a member who has not paid: each one leads to the payment page of its zone. */
    private BehaviourBannerData banners() {
        BehaviourBannerData data = new BehaviourBannerData();
        data.setUserprofileCommunbanner(banner("userprofile_communbanner"));
        data.setUserprofileUptowrite(banner("userprofile_uptowrite"));
        data.setUserprofileUptoread(banner("userprofile_uptoread"));
        data.setUserprofileBigphoto(banner("userprofile_bigphoto"));
        data.setSearchBanner(banner("search"));
        data.setUserprofileLookingfor(banner("userprofile_lookingfor"));
        data.setWhoLikedMeBanner(banner("who_liked_me"));
        data.setSafeModeBanner(banner("safe_mode"));
        data.setPlayFullMembershipBanner(banner("play_full_membership"));
        data.setPlayPromoteBanner(banner("play_promote"));
        data.setPlayOutOfRunBanner(banner("play_out_of_run"));
        data.setSidebarCommunbanner(banner("sidebar_communbanner"));
        data.setMysettingsUpstatus(banner("mysettings_upstatus"));
        data.setFreeMessagesBanner(banner("free_messages"));
        return data;
    }

    private CommunicationBannerData banner(String zone) {
        return new CommunicationBannerData(PAYMENT_PATH + zone);
    }

    // ---------------------------------------------------------------- helpers

    private Member me() {
        return sessionMemberId == null ? null : members.get(sessionMemberId);
    }

    private String signIn(Member member) {
        session = UUID.randomUUID().toString();
        sessionMemberId = member.id;
        member.online = true;
        return session;
    }

    private Member findByLogin(String login) {
        if (login == null) {
            return null;
        }
        String value = login.trim();
        for (Member member : members.values()) {
            if (member.email.equalsIgnoreCase(value) || member.login != null && member.login.equalsIgnoreCase(value)) {
                return member;
            }
        }
        return null;
    }

    private void checkScreenName(String login, Member me, List<String> errors) {
        Member owner = findByLogin(login);
        if (!SCREEN_NAME.matcher(login).matches()) {
            errors.add("The screen name needs 3 to 20 letters, digits, dots or underscores.");
        } else if (owner != null && owner != me) {
            errors.add("This screen name is taken.");
        }
    }

    private void setLocation(Member member, String location) {
        member.location = isBlank(location) ? null : location.trim();
        member.place = null;
        if (member.location != null) {
            for (Place place : places) {
                if (member.location.equalsIgnoreCase(place.name) || member.location.equalsIgnoreCase(place.name + ", " + place.country)) {
                    member.location = place.name + ", " + place.country;
                    member.place = place;
                    break;
                }
            }
        }
    }

    private void addActivity(Member to, ActivityData.Type type, String fromId) {
        ActivityData activity = new ActivityData();
        activity.setId(newId("a"));
        activity.setType(type);
        activity.setUserId(fromId);
        activity.setTime(System.currentTimeMillis());
        to.activities.add(activity);
    }

    private <U extends User> U toUser(Member member, Member viewer, U user) {
        user.setId(member.id);
        user.setLogin(member.login);
        user.setGender(member.gender);
        user.setLookingFor(member.lookingFor);
        user.setAge(age(member.birthday));
        user.setBirthday(member.birthday);
        user.setLocation(member.place != null ? member.place.name : member.location);
        user.setCountry(member.place != null ? member.place.country : null);
        user.setDescription(member.description);
        user.setProperties(new HashMap<String, String>(member.properties));
        user.setOnline(member.online);
        user.setWinked(viewer.winked.contains(member.id));
        user.setFavourite(viewer.favourites.contains(member.id));
        List<Photo> photos = new ArrayList<Photo>();
        for (Photo photo : member.photos) {
            photos.add(copy(photo));
        }
        user.setPhotos(photos);
        return user;
    }

    private Photo findPhoto(Member me, String photoId) {
        for (Photo photo : me.photos) {
            if (photo.getPhotoId().equals(photoId)) {
                return photo;
            }
        }
        return null;
    }

    private static Photo copy(Photo photo) {
        Photo copy = new Photo();
        copy.setPhotoId(photo.getPhotoId());
        copy.setPreviewUrl(photo.getPreviewUrl());
        copy.setFullSizeUrl(photo.getFullSizeUrl());
        copy.setPrimary(photo.isPrimary());
        copy.getImgSize().setWidth(photo.getImgSize().getWidth());
        return copy;
    }

    private static MailData copy(MailData mail) {
        MailData copy = new MailData();
        copy.setId(mail.getId());
        copy.setSenderId(mail.getSenderId());
        copy.setRecipientId(mail.getRecipientId());
        copy.setSubject(mail.getSubject());
        copy.setBody(mail.getBody());
        copy.setTime(mail.getTime());
        copy.setRead(mail.isRead());
        return copy;
    }

    private static ActivityData copy(ActivityData activity) {
        ActivityData copy = new ActivityData();
        copy.setId(activity.getId());
        copy.setType(activity.getType());
        copy.setUserId(activity.getUserId());
        copy.setTime(activity.getTime());
        copy.setRead(activity.isRead());
        return copy;
    }

    private static SendRoomMessageResult copy(SendRoomMessageResult message) {
        SendRoomMessageResult copy = new SendRoomMessageResult();
        copy.setId(message.getId());
        copy.setRoomId(message.getRoomId());
        copy.setSenderId(message.getSenderId());
        copy.setBody(message.getBody());
        copy.setTime(message.getTime());
        return copy;
    }

    private static int age(long birthday) {
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || now.get(Calendar.MONTH) == born.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    private static boolean isGender(String gender) {
        return "male".equalsIgnoreCase(gender) || "female".equalsIgnoreCase(gender);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private void addRoom(String title, String topic) {
        Room room = new Room();
        room.id = newId("r");
        room.title = title;
        room.topic = topic;
        rooms.put(room.id, room);
    }

    private void addContactCategory(String id, String title, String[]... subjects) {
        ContactUsCategoryData category = new ContactUsCategoryData();
        category.setTitle(title);
        if (subjects.length > 0) {
            Map<String, ContactUsSubjectData> map = new LinkedHashMap<String, ContactUsSubjectData>();
            for (String[] subject : subjects) {
                ContactUsSubjectData data = new ContactUsSubjectData();
                data.setTitle(subject[1]);
                map.put(subject[0], data);
            }
            category.setSubjects(map);
        }
        contactUs.getCategories().put(id, category);
    }

    private static <D> ServerResponse<D> ok(D data) {
        ServerResponse<D> response = new ServerResponse<D>();
        response.setStatus(ServerResponse.Status.SUCCESS);
        response.setData(data);
        return response;
    }

    private static ServerResponse fail(String... messages) {
        ServerResponse response = new ServerResponse();
        response.setStatus(ServerResponse.Status.ERROR);
        Collections.addAll(response.getMeta().getMessages(), messages);
        return response;
    }

    private static InputStream openData(String name) throws Exception {
        InputStream in = StandInServer.class.getResourceAsStream(name);
        return in != null ? in : new FileInputStream(new File("stubs/tn/phoenix/api/server", name));
    }

    /** The Uri of a data file shipped beside this class, copied where the app can read it. */
    private String shippedFile(String name) throws Exception {
        File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "standin_data");
        File file = new File(dir, name);
        if (!file.exists()) {
            dir.mkdirs();
            InputStream in = openData(name);
            try {
                Files.copy(in, file.toPath());
            } finally {
                in.close();
            }
        }
        return Uri.fromFile(file).toString();
    }

    /**
     * Reads a data file shipped beside this class ('|'-separated, '#' starts a comment line): from
     * the class path, or from the stubs/ source folder when it is not packed as a resource.
     */
    private static List<String[]> readData(String name, int columns) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(openData(name), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] row = line.split("\\|", -1);
                    if (row.length >= columns) {
                        for (int i = 0; i < row.length; i++) {
                            row[i] = row[i].trim();
                        }
                        rows.add(row);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Stand-in server data " + name + " cannot be read", e);
        }
        return rows;
    }
}
