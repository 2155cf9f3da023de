/*
 * Registers the engine's services at startup. loadAllService first binds five core service
 * interfaces directly to their implementation classes on the EngineRoot obtained by casting
 * CubeEngine.getInstance(). It then initializes a fixed sequence of optional loader classes by
 * name. When a loader class is absent, its service is simply left unregistered and startup goes on
 * with the next one.
 */
package cube.core.manager;

import cube.core.EngineRoot;
import cube.impl.contact.ContactServiceImpl;
import cube.impl.device.DeviceServiceImpl;
import cube.impl.group.GroupServiceImpl;
import cube.impl.setting.SettingServiceImpl;
import cube.impl.user.UserServiceImpl;
import cube.service.CubeEngine;
import cube.service.contact.ContactService;
import cube.service.device.DeviceService;
import cube.service.group.GroupService;
import cube.service.setting.SettingService;
import cube.service.user.UserService;

public class ServiceManager {

    /**
     * The five core registrations run before any optional loader, so those services are already
     * bound on the engine by the time each loader class is initialized.
     */
    public static void loadAllService(){

        loadUserService();

        loadGroupService();

        loadDeviceService();

        loadContactService();

        loadSettingService();
        loadFileManagerService();

        loadMessageService();

        loadRecentSessionService();

        loadMediaService();

        loadCallService();

        loadConferenceService();


        loadShareDesktopService();

        loadWhiteboardService();
        loadInstructionService();
        loadLiveChannelService();
    }


    private static void loadUserService(){
        // The cast requires CubeEngine.getInstance() to be an EngineRoot; otherwise a
        // ClassCastException propagates out of loadAllService and none of the later services are
        // registered.
        EngineRoot engineRoot = (EngineRoot) CubeEngine.getInstance();
        engineRoot.register(UserService.class, UserServiceImpl.class);
    }

    private static void loadGroupService(){
        EngineRoot engineRoot = (EngineRoot) CubeEngine.getInstance();
        engineRoot.register(GroupService.class, GroupServiceImpl.class);
    }


    private static void loadDeviceService(){
        EngineRoot engineRoot = (EngineRoot) CubeEngine.getInstance();
        engineRoot.register(DeviceService.class, DeviceServiceImpl.class);
    }

    private static void loadContactService(){
        EngineRoot engineRoot = (EngineRoot) CubeEngine.getInstance();
        engineRoot.register(ContactService.class, ContactServiceImpl.class);
    }

    private static void loadSettingService(){
        EngineRoot engineRoot = (EngineRoot) CubeEngine.getInstance();
        engineRoot.register(SettingService.class,   SettingServiceImpl.class);
    }

    // The optional loaders register their services while their class is initialized.
    private static void loadMessageService(){
        // Class.forName initializes the named class, which runs its static initializer. A
        // ClassNotFoundException for an absent module is swallowed so startup continues. Errors
        // such as ExceptionInInitializerError are not Exceptions, so they still propagate.
        try {
            Class.forName("cube.impl.message.MessageLoader");
        }catch (Exception e){

        }
    }

    private static void loadRecentSessionService(){
        try {
            Class.forName("cube.impl.recent.RecentSessionLoader");
        }catch (Exception e){

        }
    }

    private static void loadCallService(){
        try {
            Class.forName("cube.impl.call.CallLoader");
        }catch (Exception e){

        }
    }

    private static void loadConferenceService(){
        try {
            Class.forName("cube.impl.conference.ConferenceLoader");
        }catch (Exception e){

        }
    }

    private static void loadMediaService() {
        try {
            Class.forName("cube.impl.media.MediaLoader");
        }catch (Exception e){

        }

    }

    private static void loadFileManagerService() {
        try {
            Class.forName("cube.impl.file.FileManagerLoader");
        }catch (Exception e) {

        }
    }

    private static void loadShareDesktopService() {
        try {
            Class.forName("cube.impl.sharedesktop.ShareDesktopLoader");
        }catch (Exception e) {

        }
    }

    private static void loadWhiteboardService() {
        try {
            Class.forName("cube.impl.whiteboard.WhiteboardLoader");
        }catch (Exception e) {

        }
    }

    private static void loadInstructionService() {
        try {
            Class.forName("cube.impl.instruction.InstructionLoader");
        }catch (Exception e) {

        }
    }

    private static void loadLiveChannelService() {
        try {
            // Same pattern as the other optional loaders: an absent class leaves the live-channel
            // service unregistered, and nothing is logged.
            Class.forName("cube.impl.live.LiveLoader");
        }catch (Exception e) {

        }
    }
}
