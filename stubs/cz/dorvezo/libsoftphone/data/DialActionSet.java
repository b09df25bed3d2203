// Stand-in for the VoIP engine SDK (cz.dorvezo.libsoftphone, served by no registry): the dial actions that go with
// a call or message; the app only passes it on.
package cz.dorvezo.libsoftphone.data;

public class DialActionSet {
}
