package app.query;

public class QualifiedLinkMapper implements t8.d_2, t8.b_2 {

    @Override
    public final boolean b(t8.e_2 ctx) throws t8.f_2 {
        return ctx.b(null, "qualifiedLink");
    }

    @Override
    public final Object a(Object parent, t8.e_2 ctx) throws t8.f_2 {
        // When a parent is passed it is filled in place and must be an ItemRule; otherwise ctx
        // must be a u8.b_2.
        ItemRule result = (ItemRule) ((parent != null)? parent : ItemRule.create((u8.b_2) ctx));
        u8.b_2 r = (u8.b_2) ctx;
        app.solver.L(null, "qualifiedLink");
          result.readItem(r);
        app.solver.K(null, "qualifiedLink");
        app.solver.J(null, "qualifiedLink");
        return result;
    }
}
