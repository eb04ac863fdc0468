package yesman.epicfight.api.animation;

/* Stand-in for Epic Fight's Joint: the members the mod calls, in their plainest working form. */
public class Joint {
    private final String name;
    private final int id;

    public Joint(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
