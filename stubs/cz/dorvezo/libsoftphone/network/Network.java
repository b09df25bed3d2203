// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the network the device is on.
package cz.dorvezo.libsoftphone.network;

public enum Network {
	None, Wifi, Mobile
}
