// Stand-in for the Amazon IVS broadcast SDK's Device (no registry serves the SDK): the descriptor of
// a camera or microphone that a session can attach.
package com.amazonaws.ivs.broadcast;

public interface Device {

    class Descriptor {
        public enum DeviceType {
            CAMERA, MICROPHONE
        }

        public String deviceId;
        public DeviceType type;
    }
}
