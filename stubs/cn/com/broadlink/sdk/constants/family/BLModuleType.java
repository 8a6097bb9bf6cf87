/*
 * Stand-in for the vendor SDK's module types, numbered as the wrapper uses them: 5 is a scene,
 * every other type is a device; types 1 and 3 are controlled directly, the others are IR
 * (remote-controlled) devices.
 */
package cn.com.broadlink.sdk.constants.family;

public final class BLModuleType {
    public static final int MODULE_TYPE_SCENE = 5;

    private BLModuleType() {
    }

    public static boolean isDeviceModule(int type) {
        return type != MODULE_TYPE_SCENE;
    }

    public static boolean isRMDeviceModule(int type) {
        return isDeviceModule(type) && type != 1 && type != 3;
    }
}
