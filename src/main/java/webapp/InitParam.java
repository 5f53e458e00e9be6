package webapp;

public class InitParam {
    public String name;
    public String value;
}
